/*
 * Exercises Fritz on synthetic inputs: building and saving a fault classifier, predicting cell
 * fault probabilities, cross-validation and attribute correlation output, and cell complexity
 * scores. Before each test, a seeded CSV of 300 metric rows and a small one-sheet workbook are
 * written into a temporary directory. Their paths are kept in fields for the tests to use. The
 * tests that print are run with System.out redirected, so their text can be searched.
 */
package at.ixdavan.ist.spreadsheet.application;

import at.ixdavan.ist.spreadsheet.TestSpreadsheets;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FritzTest {
    /**
     * These are the 17 numeric attribute columns written for every row. Only the one ending in
     * MULTIPLE_OPERATIONS carries a signal. The rest are random values from 0 to 3.
     */
    private static final String[] NUMERIC = {"FORMULACELL_SMELL_CUNHA_REFERENCE_TO_EMPTY_CELLS", "FORMULACELL_SMELL_HERMANS_CHANGING_FORMULAS",
            "FORMULACELL_SMELL_HERMANS_CHANGING_WORKSHEETS", "FORMULACELL_SMELL_HERMANS_DUPLICATED_CALCULATIONS", "FORMULACELL_SMELL_HERMANS_DUPLICATED_FORMULAS",
            "FORMULACELL_SMELL_HERMANS_FEATURE_ENVY", "FORMULACELL_SMELL_HERMANS_LONG_CALCULATION_CHAIN", "FORMULA_SMELL_HERMANS_CONDITIONAL_COMPLEXITY",
            "FORMULA_SMELL_HERMANS_MULTIPLE_OPERATIONS", "FORMULA_SMELL_HERMANS_MULTIPLE_REFERENCES", "WORKSHEET_SMELL_HERMANS_INTIMACY",
            "WORKSHEET_SMELL_HERMANS_MIDDLE_MAN_CELLS", "WORKSHEET_SMELL_HERMANS_SHOTGUN_FORMULAS", "WORKSHEET_SMELL_HERMANS_SHOTGUN_WORKSHEETS",
            "WORKSHEET_SMELL_NOVEL_INCONSISTENT_FORMULA_GROUP_REFERENCES", "WORKSHEET_SMELL_NOVEL_MISSING_HEADERS", "WORKSHEET_SMELL_NOVEL_OVERBURDENED_WORKSHEET_GROUPS"};

    @TempDir
    Path tmp;

    /**
     * These hold the file paths of the CSV and the workbook that writeInputs creates. They are
     * filled before every test.
     */
    private String metrics;
    private String spreadsheet;

    /**
     * 300 formula cells: a cell of many operations is mostly faulty, others rarely; an extra column
     * and a shuffled column order show that attributes are found by name.
     */
    @BeforeEach
    void writeInputs() throws Exception {
        // The fixed seed makes the 300 rows, and so every trained model and threshold check, the
        // same on every run.
        Random random = new Random(7);
        List<String> lines = new ArrayList<>();
        // The header has 21 columns: the row index, a boolean pattern column, the 17 numeric
        // names, FAULTY, and a second boolean column placed after the class on purpose.
        lines.add("CELL_BASIC_ROW_INDEX,CELL_SMELL_CUNHA_PATTERN_FINDER_ROW_NO_BORDER_BOOLEAN," + String.join(",", NUMERIC)
                + ",FAULTY,CELL_SMELL_CUNHA_PATTERN_FINDER_COLUMN_NO_BORDER_BOOLEAN");
        for (int row = 0; row < 300; row++) {
            StringBuilder line = new StringBuilder(row + "," + (random.nextBoolean() ? "TRUE" : "FALSE"));
            // The operation count ranges from 0 to 5 and decides the label below. That is what
            // ties the MULTIPLE_OPERATIONS attribute to faults.
            int operations = random.nextInt(6);
            for (String name : NUMERIC) {
                line.append(",").append(name.endsWith("MULTIPLE_OPERATIONS") ? operations : random.nextInt(4));
            }
            // Rows with 3 or more operations are faulty with probability 0.9, and the others with
            // probability 0.05. This gap makes the classifier and correlation assertions hold by a
            // clear margin.
            boolean faulty = operations >= 3 ? random.nextDouble() < 0.9 : random.nextDouble() < 0.05;
            lines.add(line + "," + (faulty ? "TRUE" : "FALSE") + "," + (random.nextBoolean() ? "TRUE" : "FALSE"));
        }
        metrics = Files.write(tmp.resolve("metrics.csv"), lines).toString();
        // A1 to A5 are constants. B1 is a bare reference. B2 chains four operators over five
        // references, which makes it the high-operation cell.
        spreadsheet = TestSpreadsheets.write(tmp.resolve("cells.xlsx").toFile(), true, new String[][]{
                {"Cells", "A1", "1", "A2", "2", "A3", "3", "A4", "4", "A5", "5", "B1", "=A1", "B2", "=A1+A2*A3-A4/A5+A1"}}, null).getPath();
    }

    /**
     * Swaps System.out for an in-memory stream while run executes and returns what was printed.
     * The finally block restores the real stream even if run throws, so later tests still print
     * normally.
     */
    private static String printed(Runnable run) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            run.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    void classifierPredictsFaultProbabilities() throws Exception {
        // The two model files are expected under the given directory with fixed names:
        // classifier.model and standardize.model.
        Fritz.createClassifier(metrics, tmp.toString());
        String classifier = tmp.resolve("classifier.model").toString();
        String standardize = tmp.resolve("standardize.model").toString();
        assertTrue(new File(classifier).exists() && new File(standardize).exists());

        Map<String, Double> probabilities = Fritz.calculateCellFaultProbabilities(spreadsheet, classifier, standardize);
        // A constant cell such as A1 gets probability 0.0.
        assertEquals(0.0, probabilities.get("A1"));
        // The many-operation formula B2 must come out above 0.5, and at least 0.3 above the bare
        // reference in B1. The map is passed along so a failure shows it.
        assertTrue(probabilities.get("B2") > 0.5, probabilities.toString());
        assertTrue(probabilities.get("B2") > probabilities.get("B1") + 0.3, probabilities.toString());
        // A missing workbook yields null rather than an exception.
        assertNull(Fritz.calculateCellFaultProbabilities(tmp.resolve("missing.xlsx").toString(), classifier, standardize));

        // Training from a missing CSV must not create the output directory.
        Fritz.createClassifier(tmp.resolve("missing.csv").toString(), tmp.resolve("none").toString());
        assertTrue(!tmp.resolve("none").toFile().exists());
    }

    @Test
    void evaluationPrintsSummaryAndCorrelations() {
        // The cross-validation report is expected to include a summary of correctly classified
        // instances and a confusion matrix.
        String crossValidation = printed(() -> Fritz.testClassifier(metrics));
        assertTrue(crossValidation.contains("Correctly Classified Instances"), crossValidation);
        assertTrue(crossValidation.contains("=== Confusion Matrix ==="), crossValidation);

        String correlations = printed(() -> Fritz.evaluateAttributes(metrics));
        // The output has one "attribute " line per CSV column other than FAULTY, which makes 20 of
        // 21.
        assertEquals(20, correlations.lines().filter(l -> l.startsWith("attribute ")).count());
        String operations = correlations.lines().filter(l -> l.contains("MULTIPLE_OPERATIONS")).findFirst().orElseThrow();
        // The correlation is the last space-separated token of the MULTIPLE_OPERATIONS line. Since
        // the labels were built from that column, it must exceed 0.5.
        assertTrue(Double.parseDouble(operations.substring(operations.lastIndexOf(' ') + 1)) > 0.5, operations);
    }

    @Test
    void complexitiesLieBetweenZeroAndOne() throws Exception {
        Map<String, Double> complexities = Fritz.calculateCellComplexities(spreadsheet);
        // Constant cells score 0.0, and every score lies between 0 and 1. B2 scores above B1, and
        // a missing file gives null.
        assertEquals(0.0, complexities.get("A3"));
        complexities.values().forEach(c -> assertTrue(c >= 0 && c <= 1));
        assertTrue(complexities.get("B2") > complexities.get("B1"));
        assertNull(Fritz.calculateCellComplexities(tmp.resolve("missing.xlsx").toString()));
    }
}
