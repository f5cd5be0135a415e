/*
 * Tests three core pieces: building domains from CSV rows, reordering constraints by a
 * variable-ordering file, and writing a solution as XML. The tests that use files create them
 * under a JUnit temporary directory. Their XML output is read back with the standard DOM parser.
 */
package at.ixdavan.ist.ase.siemens;

import at.ixdavan.ist.ase.hiconfit.cacdr_core.Assignment;
import at.ixdavan.ist.ase.hiconfit.cacdr_core.Solution;
import at.ixdavan.ist.ase.hiconfit.kb.core.Constraint;
import at.ixdavan.ist.ase.siemens.core.ConstraintsReorder;
import at.ixdavan.ist.ase.siemens.core.SiemensDomain;
import at.ixdavan.ist.ase.siemens.core.SiemensDomainBuilder;
import at.ixdavan.ist.ase.siemens.core.SiemensDomainType;
import at.ixdavan.ist.ase.siemens.io.SiemensXMLSolutionWriter;
import at.ixdavan.ist.ase.siemens.io.VariableOrderingReader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SiemensCoreTest {
    /**
     * JUnit supplies a fresh empty directory for each test.
     */
    @TempDir
    Path tmp;

    @Test
    void domainsFromCSVRows() {
        // The row layout is type, variable name, then values. A category value maps to its index,
        // so "blue" maps to 1.
        SiemensDomain category = SiemensDomainBuilder.fromCSV(new String[]{"CATEGORY", "gis_Color", "red", "blue"});
        assertTrue(category.isCategoryType());
        assertEquals(List.of("red", "blue"), category.getValues());
        assertEquals(1, category.getChocoValue("blue"));

        // A NUMBER domain maps each value to the number itself, so "220" maps to 220.
        SiemensDomain numeric = SiemensDomainBuilder.fromCSV(new String[]{"NUMBER", "gis_Voltage", "110", "220"});
        assertEquals(SiemensDomainType.NON_CATEGORY, numeric.getSiemensDomainType());
        assertEquals(220, numeric.getChocoValue("220"));

        // A NUMBER row whose value is not an integer fails with NumberFormatException.
        assertThrows(NumberFormatException.class, () -> SiemensDomainBuilder.fromCSV(new String[]{"NUMBER", "gis_Voltage", "high"}));
    }

    @Test
    void reorderPutsUnmentionedFirstThenOrderingReversed() throws Exception {
        File ordering = tmp.resolve("ordering.txt").toFile();
        // The ordering file holds one variable name per line.
        Files.write(ordering.toPath(), List.of("A", "B"));
        List<String> variables = VariableOrderingReader.read(ordering);

        Set<Constraint> constraints = new LinkedHashSet<>();
        // Each constraint is built from its text alone, with an empty list of Choco constraints.
        Stream.of("A=1", "X=1", "B=2", "Y=3").forEach(t -> constraints.add(new Constraint(t, List.of())));

        List<String> reordered = ConstraintsReorder.reorder(constraints, variables).stream().map(Constraint::toString).toList();
        // X and Y are not in the ordering file, so they come first in their original order. B and
        // A follow, in the reverse of the file's order A, B.
        assertEquals(List.of("X=1", "Y=3", "B=2", "A=1"), reordered);
    }

    @Test
    void xmlWriterSplitsItemsAndEscapes() throws Exception {
        List<Assignment> assignments = new ArrayList<>();
        // 100 assignments v0 to v99; v98 holds XML special characters to test escaping.
        for (int i = 0; i < 100; i++) {
            assignments.add(Assignment.builder().variable("v" + i).value(i == 98 ? "a&b<c" : "x" + i).build());
        }
        String folder = tmp.resolve("out").toString();
        new SiemensXMLSolutionWriter(folder).write(Solution.builder().assignments(assignments).build());

        File[] files = new File(folder).listFiles();
        // The whole solution goes into one file.
        assertEquals(1, files.length);
        // The raw text must not hold the literal value, so "&" and "<" were escaped; the parser
        // restores it at the value check below.
        assertFalse(Files.readString(files[0].toPath()).contains("a&b<c"));
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(files[0]);
        NodeList sections = document.getElementsByTagName("Items");
        Element switchgear = (Element) sections.item(0);
        Element specification = (Element) sections.item(1);
        assertEquals("gis_Switchgear", switchgear.getAttribute("value"));
        // The 100 items split as 97 switchgear items (v0 to v96) and 3 specification items (v97 to
        // v99), so specification item 1 is v98.
        assertEquals(97, switchgear.getElementsByTagName("Item").getLength());
        assertEquals("gis_TechnicalSpecification", specification.getAttribute("value"));
        Element item = (Element) specification.getElementsByTagName("Item").item(1);
        assertEquals("v98", item.getAttribute("key"));
        assertEquals("a&b<c", item.getAttribute("value"));
        assertEquals(3, specification.getElementsByTagName("Item").getLength());
    }
}
