/*
 * Tests a knowledge base built from a domain CSV and a rule file. Rules become constraints in file
 * order, configurations are read from semicolon-separated CSV, and each configuration is
 * translated into constraints. The satisfiable helper checks these translated constraints against
 * the rules with the knowledge base's Choco model. A fresh knowledge base is built before each
 * test from files in a temporary directory. Each satisfiable call posts, solves, resets and
 * unposts everything, so the shared model is empty between checks.
 */
package at.ixdavan.ist.ase.siemens;

import at.ixdavan.ist.ase.hiconfit.cacdr_core.Solution;
import at.ixdavan.ist.ase.hiconfit.kb.core.Constraint;
import at.ixdavan.ist.ase.hiconfit.kb.core.Variable;
import at.ixdavan.ist.ase.siemens.core.SiemensSolutionTranslator;
import at.ixdavan.ist.ase.siemens.io.SiemensCSVConfigurationReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import org.chocosolver.solver.Model;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SiemensKBTest {
    /**
     * This header covers three of the four domains; rows that use gis_Cooling give their own
     * header.
     */
    private static final String HEADER = "gis_Color;gis_Voltage;gis_Size\n";

    @TempDir
    Path tmp;

    private SiemensKB kb;

    @BeforeEach
    void buildKB() throws Exception {
        File domains = tmp.resolve("domains.csv").toFile();
        // Each line is type, variable, then the allowed values, separated by semicolons.
        Files.writeString(domains.toPath(), """
                CATEGORY;gis_Color;red;blue;green
                NUMBER;gis_Voltage;110;220;380
                CATEGORY;gis_Size;S;M;L
                CATEGORY;gis_Cooling;air;oil
                """);
        File rules = tmp.resolve("rules.txt").toFile();
        // Each rule ends with ";"; the tests use rule order 1 to 4 as written here.
        Files.writeString(rules.toPath(), """
                gis_Voltage >= 220 -> (gis_Color == "red" or gis_Color in {"blue"});
                gis_Size != "L" and gis_Voltage < 380;
                gis_Color == "green" -> gis_Size == "S";
                gis_Size == "S" -> gis_Cooling == "oil";
                """);
        kb = new SiemensKB(domains, rules, false);
    }

    private List<Solution> read(String csv) throws Exception {
        // A fresh variable list is passed each time and then discarded.
        return SiemensCSVConfigurationReader.read(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)), new ArrayList<>(), kb);
    }

    /**
     * Posts the rules and the given constraints, solves, then resets the solver and unposts every
     * constraint. Without the unpost, constraints from earlier calls would pile up on the shared
     * model.
     */
    private boolean satisfiable(Collection<Constraint> constraints) {
        Model model = kb.getModelKB();
        Stream.concat(kb.getConstraintList().stream(), constraints.stream())
                .flatMap(c -> c.getChocoConstraints().stream())
                .forEach(model::post);
        boolean solved = model.getSolver().solve();
        model.getSolver().reset();
        model.unpost(model.getCstrs());
        return solved;
    }

    @Test
    void rulesBecomeConstraintsThatTheSolverKeeps() throws Exception {
        assertEquals(List.of("gis_Voltage >= 220 -> (gis_Color == \"red\" or gis_Color in {\"blue\"})",
                        "gis_Size != \"L\" and gis_Voltage < 380", "gis_Color == \"green\" -> gis_Size == \"S\"",
                        "gis_Size == \"S\" -> gis_Cooling == \"oil\""),
                kb.getConstraintList().stream().map(Constraint::toString).toList());
        // Building the knowledge base leaves none of its constraints posted on the model.
        assertEquals(0, kb.getNumChocoConstraints());

        // Row 0 passes every rule (blue is in {"blue"}, M and 220 < 380). Row 1 breaks rule 1 (220
        // needs red or blue), row 2 breaks rule 3 (green needs S), and row 3 breaks rule 2 (380 is
        // not < 380).
        List<Solution> configurations = read(HEADER + "blue;220;M\ngreen;220;S\ngreen;110;M\nred;380;S\n");
        SiemensSolutionTranslator translator = new SiemensSolutionTranslator();
        assertTrue(satisfiable(List.of(translator.translate(configurations.get(0), kb))));
        for (int i = 1; i < configurations.size(); i++) {
            assertFalse(satisfiable(List.of(translator.translate(configurations.get(i), kb))), "configuration " + i);
        }
        // Both rows pass rules 1 to 3, and S requires oil by rule 4, so only the air row fails.
        List<Solution> cooled = read("gis_Color;gis_Voltage;gis_Size;gis_Cooling\nred;110;S;oil\nred;110;S;air\n");
        assertTrue(satisfiable(List.of(translator.translate(cooled.get(0), kb))));
        assertFalse(satisfiable(List.of(translator.translate(cooled.get(1), kb))));
        // An unknown value maps to -1, and a NUMBER value maps to the number itself.
        assertEquals(-1, kb.getIntValue("gis_Color", "pink"));
        assertEquals(220, kb.getIntValue("gis_Voltage", "220"));
    }

    @Test
    void badRulesThrow() throws Exception {
        File domains = tmp.resolve("domains.csv").toFile();
        // In turn: a value outside the domain, an unknown variable, a missing operand, a literal
        // on the left, and a bare variable with no comparison. The domains file from buildKB is
        // reused.
        for (String rule : List.of("gis_Color == \"pink\";", "gis_Weight < 3;", "gis_Color == ;", "\"red\" == gis_Color;", "gis_Cooling;")) {
            File rules = tmp.resolve("bad.txt").toFile();
            Files.writeString(rules.toPath(), rule);
            assertThrows(SiemensException.class, () -> new SiemensKB(domains, rules, false), rule);
        }
    }

    @Test
    void readerTakesNullAndRejectsBadRecords() throws Exception {
        List<Variable> variables = new ArrayList<>();
        List<Solution> configurations = SiemensCSVConfigurationReader.read(
                new ByteArrayInputStream((HEADER + "red;110;S\nNULL;220;M\n").getBytes(StandardCharsets.UTF_8)), variables, kb);
        // The reader fills the given list with the header's variables in column order.
        assertEquals(List.of("gis_Color", "gis_Voltage", "gis_Size"), variables.stream().map(Variable::getName).toList());
        assertEquals(2, configurations.size());
        // A "NULL" cell is accepted and counted, not rejected.
        assertEquals(1, configurations.get(1).getNumNULL());

        // The first record has too few fields; the next has 999, which is outside the voltage
        // domain.
        assertThrows(SiemensException.class, () -> read(HEADER + "red;110\n"));
        assertThrows(SiemensException.class, () -> read(HEADER + "red;999;S\n"));
    }

    @Test
    void translatorKeepsOnlyNonNullAssignments() throws Exception {
        Solution configuration = read(HEADER + "NULL;220;M\n").getFirst();
        SiemensSolutionTranslator translator = new SiemensSolutionTranslator();

        Constraint constraint = translator.translate(configuration, kb);
        assertEquals(configuration.toString(), constraint.getConstraint());
        // One Choco constraint per non-null assignment, so color is left out and two remain.
        assertEquals(2, constraint.getChocoConstraints().size());
        assertEquals(0, kb.getNumChocoConstraints());

        List<Constraint> constraints = translator.translateToList(configuration, kb);
        // translateToList gives one "variable=value" constraint per non-null assignment, in column
        // order.
        assertEquals(List.of("gis_Voltage=220", "gis_Size=M"), constraints.stream().map(Constraint::toString).toList());
        constraints.forEach(c -> assertEquals(1, c.getChocoConstraints().size()));
        assertEquals(0, kb.getNumChocoConstraints());
        assertTrue(satisfiable(constraints));
    }
}
