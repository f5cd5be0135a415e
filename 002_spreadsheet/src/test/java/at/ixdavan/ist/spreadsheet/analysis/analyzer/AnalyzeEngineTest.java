/*
 * Drives AnalyzeEngine over one small four-worksheet spreadsheet in several evaluation modes. It
 * checks which metrics run, where their values are stored, and how often a formula is computed.
 * Each engine is set up with initializeEvaluationMode before analyze, and may get extra metrics
 * through addMetricToCalculate in between. read builds a fresh spreadsheet every time, so values
 * stored on cells and worksheets never carry over between analyses. A small FormulaMetric subclass
 * counts its own calls to show how formulas are deduplicated.
 */
package at.ixdavan.ist.spreadsheet.analysis.analyzer;

import at.ixdavan.ist.spreadsheet.TestSpreadsheets;
import at.ixdavan.ist.spreadsheet.abstraction.formula.Formula;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Spreadsheet;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.corpus.EvaluationMode;
import at.ixdavan.ist.spreadsheet.analysis.metric.Metric;
import at.ixdavan.ist.spreadsheet.analysis.metric.MetricFactory;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.EmptyCell;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.PatternFinderRow;
import at.ixdavan.ist.spreadsheet.analysis.metric.formula.FormulaMetric;
import at.ixdavan.ist.spreadsheet.analysis.metric.formula.advanced.smell.hermans.ConditionalComplexity;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.EmptyCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.PatternFinderColumn;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.PatternFinderColumnNoBorder;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.PatternFinderRowNoBorder;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans.Intimacy;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.Rows;
import at.ixdavan.ist.spreadsheet.util.poi.POIReader;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AnalyzeEngineTest {
    @TempDir
    Path tmp;

    /**
     * Data and Summary of the sample, an empty worksheet, and an unconnected one holding the formula
     * =1+1 that Summary holds too.
     */
    private Spreadsheet read() throws Exception {
        // Data's C2 and C3 share the R1C1 form RC[-1]*2. Summary links to Data, Empty has no
        // cells, and Alone has no reference to or from another worksheet.
        File file = TestSpreadsheets.write(tmp.resolve("engine.xlsx").toFile(), true, new String[][]{
                {"Data", "A1", "Item", "B1", "Price", "A2", "apple", "B2", "2", "C2", "=B2*2", "A3", "pear", "B3", "4", "C3", "=B3*2"},
                {"Summary", "A1", "=Data!C2+Data!C3", "A2", "=1+1"},
                {"Empty"},
                {"Alone", "A1", "=1+1"}}, null);
        return POIReader.readFromFile(file.getPath());
    }

    /**
     * Returns the same spreadsheet after analysis so the call can wrap read directly.
     */
    private static Spreadsheet analyse(Spreadsheet spreadsheet, AnalyzeEngine engine) throws Exception {
        engine.analyze(spreadsheet);
        return spreadsheet;
    }

    /**
     * Returns false as soon as one applicable cell lacks a value for the metric. Empty worksheets
     * are skipped. Formula-subject metrics are checked only on formula cells, and every other
     * subject is checked on every cell.
     */
    private static boolean hasValue(Metric metric, Spreadsheet spreadsheet) {
        for (Worksheet worksheet : spreadsheet.getWorksheets()) {
            if (worksheet.isEmpty()) {
                continue;
            }
            for (Cell cell : worksheet.getCells()) {
                boolean applies = switch (metric.subject) {
                    case FORMULA, FORMULA_CELL, PARTITIONED_FORMULA_GROUP -> cell.isFormulaCell();
                    default -> true;
                };
                if (applies && metric.getMetricValueForCell(cell) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    void smellsCompleteGivesEveryMetricItsValues() throws Exception {
        AnalyzeEngine engine = new AnalyzeEngine();
        assertTrue(engine.initializeEvaluationMode(EvaluationMode.SMELLS_COMPLETE));
        Spreadsheet spreadsheet = analyse(read(), engine);
        int metrics = 0;
        for (Metric.Subject subject : Metric.Subject.values()) {
            for (Metric metric : engine.getAnalyzedMetricsForSubject(subject)) {
                assertTrue(hasValue(metric, spreadsheet), metric.getName());
                metrics++;
            }
            // For each subject the analysed metrics must equal the configured ones, so no
            // configured metric is dropped.
            assertEquals(engine.getSubjectMetrics(subject), engine.getAnalyzedMetricsForSubject(subject));
        }
        // This is the total over all subjects, so any change to the mode's metric set changes this
        // number.
        assertEquals(51, metrics);
        assertTrue(engine.analyzesSubject(Metric.Subject.PARTITIONED_FORMULA_GROUP));
        assertFalse(engine.analyzesSubject(Metric.Subject.SPREADSHEET));
        assertTrue(engine.getAnalyzedMetricsForSubject(Metric.Subject.CELL).containsAll(List.of(MetricFactory.getMetric(EmptyCell.class), MetricFactory.getMetric(PatternFinderRow.class))));
        // Index 2 is the worksheet without cells, which receives no EmptyCells value.
        assertNull(spreadsheet.getWorksheets().get(2).getMetricValue(MetricFactory.getMetric(EmptyCells.class)));
    }

    @Test
    void nierModeDecomposesMetricsDownToTheCells() throws Exception {
        AnalyzeEngine engine = new AnalyzeEngine();
        assertTrue(engine.initializeEvaluationMode(EvaluationMode.NIER_2017_METRICS));
        // The mode reports decomposed metrics before any analysis, while a fresh engine without a
        // mode reports none.
        assertTrue(engine.hasDecomposedMetrics());
        Spreadsheet spreadsheet = analyse(read(), engine);
        Set<Metric> decomposed = engine.getDecomposedMetrics();
        assertTrue(decomposed.containsAll(List.of(MetricFactory.getMetric(ConditionalComplexity.class), MetricFactory.getMetric(Intimacy.class))));
        Worksheet data = spreadsheet.getWorksheets().getFirst();
        // Decomposition copies Data's worksheet Intimacy value onto every cell. Formula cells get
        // a ConditionalComplexity of 0, since B2*2 and B3*2 hold no condition.
        for (Cell cell : data.getCells()) {
            assertEquals(data.getMetricValue(MetricFactory.getMetric(Intimacy.class)), cell.getMetricValue(MetricFactory.getMetric(Intimacy.class)));
            if (cell.isFormulaCell()) {
                assertEquals(0, cell.getMetricValue(MetricFactory.getMetric(ConditionalComplexity.class)));
            }
        }
        assertNotNull(data.getMetricValue(MetricFactory.getMetric(Rows.class)));
        assertFalse(new AnalyzeEngine().hasDecomposedMetrics());
    }

    @Test
    void worksheetModesSkipEmptyWorksheetsAndCountPatternBreaks() throws Exception {
        // Each mode gets a fresh engine and a freshly read spreadsheet.
        for (EvaluationMode mode : List.of(EvaluationMode.COMPLETE, EvaluationMode.WORKSHEETS, EvaluationMode.NIER_2017_METRICS)) {
            AnalyzeEngine engine = new AnalyzeEngine();
            assertTrue(engine.initializeEvaluationMode(mode));
            Spreadsheet spreadsheet = analyse(read(), engine);
            // Data uses rows 1 to 3, hence 3, and the empty worksheet must end without any metric
            // value.
            assertEquals(3, spreadsheet.getWorksheets().getFirst().getMetricValue(MetricFactory.getMetric(Rows.class)));
            assertTrue(spreadsheet.getWorksheets().get(2).getMetricValues().isEmpty(), mode.name());
            Worksheet data = spreadsheet.getWorksheets().getFirst();
            // The border-including column finder counts one break in Data, while both no-border
            // finders count none.
            assertEquals(List.of(1, 0, 0), Stream.of(PatternFinderColumn.class, PatternFinderColumnNoBorder.class, PatternFinderRowNoBorder.class)
                    .map(patternFinder -> data.getMetricValue(MetricFactory.getMetric(patternFinder))).toList(), mode.name());
        }
    }

    /**
     * Counts the formulas it is calculated for.
     */
    static class FormulaCount extends FormulaMetric {
        /**
         * Incremented on each computeValue call, so after analysis it equals the number of
         * formulas computed.
         */
        int count = 0;

        FormulaCount() {
            super(Domain.INTEGER, "TEST_FORMULA_COUNT");
        }

        @Override
        public Object computeValue(Formula formula) {
            // Returns the running count, so the stored values are 1, 2, 3 and so on in call order.
            return ++count;
        }
    }

    @Test
    void spreadsheetBasedModeCountsEachFormulaOnce() throws Exception {
        for (EvaluationMode mode : List.of(EvaluationMode.SMELLS_FORMULA_HERMANS_SPREADSHEETBASED, EvaluationMode.SMELLS_FORMULA_HERMANS)) {
            AnalyzeEngine engine = new AnalyzeEngine();
            assertTrue(engine.initializeEvaluationMode(mode));
            FormulaCount count = new FormulaCount();
            engine.addMetricToCalculate(count);
            analyse(read(), engine);
            // Data's C2 and C3 share one formula, Summary has two and Alone has one, which gives 4
            // when deduplicated per worksheet. The spreadsheet-based mode also merges the =1+1
            // held by both Summary and Alone, which gives 3.
            assertEquals(mode == EvaluationMode.SMELLS_FORMULA_HERMANS ? 4 : 3, count.count);
        }
    }

    @Test
    void exclusiveInterWorksheetModeSkipsUnconnectedWorksheets() throws Exception {
        AnalyzeEngine engine = new AnalyzeEngine();
        assertTrue(engine.initializeEvaluationMode(EvaluationMode.SMELLS_INTERWORKSHEET_EXCLUSIVE));
        // Rows is added on top of the mode so that row counts show which worksheets were analysed.
        // Data and Summary, linked by Summary's A1, get 3 and 2, while Alone gets nothing.
        engine.addMetricToCalculate(MetricFactory.getMetric(Rows.class));
        Spreadsheet spreadsheet = analyse(read(), engine);
        assertEquals(3, spreadsheet.getWorksheets().get(0).getMetricValue(MetricFactory.getMetric(Rows.class)));
        assertEquals(2, spreadsheet.getWorksheets().get(1).getMetricValue(MetricFactory.getMetric(Rows.class)));
        assertNull(spreadsheet.getWorksheets().get(3).getMetricValue(MetricFactory.getMetric(Rows.class)));
    }

    @Test
    void everyModeInitializesAndAnalyses() throws Exception {
        // One engine is reinitialized for every mode in turn, so each initialization must replace
        // the previous setup. After the last mode, cell metrics are no longer analysed.
        AnalyzeEngine engine = new AnalyzeEngine();
        for (EvaluationMode mode : EvaluationMode.values()) {
            assertTrue(engine.initializeEvaluationMode(mode), mode.name());
            analyse(read(), engine);
        }
        assertFalse(engine.analyzesSubject(Metric.Subject.CELL));
    }
}
