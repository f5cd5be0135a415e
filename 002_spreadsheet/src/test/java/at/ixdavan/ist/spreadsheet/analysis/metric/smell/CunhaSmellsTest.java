/*
 * Checks the cell-level and worksheet-level input smells on worksheets built so that each smell
 * has a known target, then checks the sample's reference to an empty cell. A SMELLS_COMPLETE
 * analysis stores the values. flagged lists the cells whose cell metric is TRUE, and counts reads
 * the worksheet totals in a fixed metric order. Several cell and worksheet metrics share simple
 * names, so some worksheet classes are written with their full package.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.smell;

import at.ixdavan.ist.spreadsheet.TestSpreadsheets;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Spreadsheet;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.corpus.EvaluationMode;
import at.ixdavan.ist.spreadsheet.analysis.metric.Metric;
import at.ixdavan.ist.spreadsheet.analysis.metric.MetricFactory;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.EmptyCell;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.PatternFinderColumn;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.PatternFinderColumnNoBorder;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.PatternFinderRowNoBorder;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.StandardDeviationColumn;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.StandardDeviationRow;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.cunha.ReferenceToEmptyCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.EmptyCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.PatternFinderCombined;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.PatternFinderCombinedNoBorder;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.PatternFinderRow;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.StandardDeviation;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static at.ixdavan.ist.spreadsheet.TestSpreadsheets.cell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class CunhaSmellsTest {
    @TempDir
    Path tmp;

    /**
     * Addresses are sorted as text and joined by spaces, so nothing flagged yields an empty
     * string.
     */
    private static String flagged(Worksheet worksheet, Class<? extends Metric> metricClass) {
        Metric metric = MetricFactory.getMetric(metricClass);
        return worksheet.getCells().stream().filter(c -> Boolean.TRUE.equals(metric.getMetricValueForCell(c)))
                .map(c -> c.getCoordinates().toA1DebugString()).sorted().collect(Collectors.joining(" "));
    }

    /**
     * Reads one worksheet value per metric, in the order of the class list.
     */
    private static List<Object> counts(Worksheet worksheet, List<Class<? extends Metric>> metricClasses) {
        return metricClasses.stream().map(c -> worksheet.getMetricValue(MetricFactory.getMetric(c))).toList();
    }

    @Test
    void inputSmellsFlagTheCellsThatBreakTheirSurroundings() throws Exception {
        Spreadsheet spreadsheet = TestSpreadsheets.analyse(TestSpreadsheets.write(tmp.resolve("cunha.xlsx").toFile(), true, new String[][]{
                {"Column", "A1", "Values", "A2", "10", "A3", "12", "A4", "oops", "A5", "11", "A6", "13", "A7", "9", "A8", "=SUM(A2:A7)"},
                {"Row", "A1", "1", "B1", "2", "C1", "x", "D1", "3", "E1", "4", "A2", "1", "C2", "3",
                        "A3", "1", "B3", "1", "C3", "1", "D3", "1", "E3", "1", "F3", "1", "G3", "50"},
                {"Clean", "A1", "Item", "B1", "Qty", "A2", "a", "B2", "1", "A3", "b", "B3", "2", "C2", "=B2+B3"}}, null), EvaluationMode.SMELLS_COMPLETE);
        Worksheet column = spreadsheet.getWorksheets().get(0);
        Worksheet row = spreadsheet.getWorksheets().get(1);
        Worksheet clean = spreadsheet.getWorksheets().get(2);
        // The order of every counts list below is: EmptyCells, the column finder with and without
        // border, the row finder with and without border, the combined finder with and without
        // border, then StandardDeviation.
        List<Class<? extends Metric>> worksheetMetrics = List.of(EmptyCells.class,
                at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.PatternFinderColumn.class,
                at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.PatternFinderColumnNoBorder.class,
                PatternFinderRow.class, at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha.PatternFinderRowNoBorder.class,
                PatternFinderCombined.class, PatternFinderCombinedNoBorder.class, StandardDeviation.class);

        // Column A holds a header, the numbers 10, 12, 11, 13 and 9, the text oops in A4 and a SUM
        // in A8. Counting border cells flags all three breaks, and without the border only A4
        // remains.
        assertEquals("A1 A4 A8", flagged(column, PatternFinderColumn.class));
        assertEquals("A4", flagged(column, PatternFinderColumnNoBorder.class));
        // This sheet has no row smell and no outlier, so the combined finders equal the column
        // finder: 3 and 1.
        assertEquals(List.of(0, 3, 1, 0, 0, 3, 1, 0), counts(column, worksheetMetrics));

        // Row 1 reads 1, 2, x, 3, 4, so the text in C1 breaks the row away from its borders.
        assertEquals("C1", flagged(row, PatternFinderRowNoBorder.class));
        // Row 2 fills only A2 and C2, between rows 1 and 3 which are filled further. The expected
        // empty-cell smells are B2, D2 and E2.
        assertEquals("B2 D2 E2", flagged(row, EmptyCell.class));
        // Row 3 is six 1s and a 50, giving mean 56 / 7 = 8 and population standard deviation
        // sqrt(2058 / 7), about 17.1. G3 therefore lies about 2.4 deviations above the mean, and
        // the column check flags nothing.
        assertEquals("G3", flagged(row, StandardDeviationRow.class));
        assertEquals("", flagged(row, StandardDeviationColumn.class));
        assertEquals(List.of(3, 1, 0, 1, 1, 1, 1, 1), counts(row, worksheetMetrics));

        // The text header Qty above the numbers in column B is a border break, so only the
        // border-including finder sees it.
        assertEquals("B1", flagged(clean, PatternFinderColumn.class));
        assertEquals(List.of(0, 1, 0, 0, 0, 1, 0, 0), counts(clean, worksheetMetrics));
        // C2 references B2 and B3, both filled, so it has no references to empty cells.
        assertEquals(0, cell(clean, "C2").getMetricValue(MetricFactory.getMetric(ReferenceToEmptyCells.class)));

        Spreadsheet sample = TestSpreadsheets.analyse(TestSpreadsheets.sample(tmp.toFile(), true), EvaluationMode.SMELLS_COMPLETE);
        Cell f1 = cell(sample.getWorksheets().getFirst(), "F1");
        // F1 is =G1 and G1 is empty, which gives one reference to an empty cell. The no-border
        // finders still give F1 a Boolean value, whatever its truth.
        assertEquals(1, f1.getMetricValue(MetricFactory.getMetric(ReferenceToEmptyCells.class)));
        assertInstanceOf(Boolean.class, f1.getMetricValue(MetricFactory.getMetric(PatternFinderColumnNoBorder.class)));
        assertInstanceOf(Boolean.class, f1.getMetricValue(MetricFactory.getMetric(PatternFinderRowNoBorder.class)));
    }
}
