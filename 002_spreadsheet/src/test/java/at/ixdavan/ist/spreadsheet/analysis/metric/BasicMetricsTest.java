/*
 * Checks the plain worksheet figures and cell positions computed on the Data sheet of the sample
 * workbook. Each worksheet metric is calculated directly on the worksheet without an engine. Its
 * value must be readable both from the worksheet and through any cell, here A1. Cell metrics are
 * then calculated for every cell and read back from D3 and D2.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric;

import at.ixdavan.ist.spreadsheet.TestSpreadsheets;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.CellMetric;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.basic.Faulty;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.basic.position.ColumnIndex;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.basic.position.RowIndex;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.basic.position.WorksheetIndex;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.formula.UniqueFormulas;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.formulagroup.FormulaGroups;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.formulagroup.PartitionOperations;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.formulagroup.PartitionedFormulaGroups;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.Columns;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.Rows;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.cell.BlankCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.cell.BooleanCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.cell.Cells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.cell.ErrorCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.cell.FormulaCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.cell.NumericCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.cell.StringCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.composed.reference.IncomingReferencedCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.composed.reference.OutgoingReferencedAreas;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.composed.reference.OutgoingReferencedCells;
import at.ixdavan.ist.spreadsheet.util.poi.POIReader;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static at.ixdavan.ist.spreadsheet.TestSpreadsheets.cell;
import static org.junit.jupiter.api.Assertions.assertEquals;

class BasicMetricsTest {
    @TempDir
    Path tmp;

    @Test
    void basicMetricsGiveTheWorksheetsFigures() throws Exception {
        Worksheet data = POIReader.readFromFile(TestSpreadsheets.sample(tmp.toFile(), true).getPath()).getWorksheets().getFirst();
        Map<Class<? extends WorksheetMetric>, Integer> expected = new LinkedHashMap<>();
        // G1 exists only as the target of F1's reference, yet it widens the used range to columns
        // A to G; rows 1 to 6 are used.
        expected.put(Columns.class, 7);
        expected.put(Rows.class, 6);
        expected.put(BlankCells.class, 15);
        // Of the 22 written cells, 8 are text (A1 to D1 and A2 to A5) and 6 are numbers (B2 to
        // C4). One is a boolean, one is an error, and 6 are formulas (D2 to D4, E2, D5 and F1).
        expected.put(BooleanCells.class, 1);
        expected.put(Cells.class, 37);
        expected.put(ErrorCells.class, 1);
        expected.put(FormulaCells.class, 6);
        expected.put(NumericCells.class, 6);
        expected.put(StringCells.class, 8);
        // Data's formulas reference ten distinct cells: B2 to C4, D2 to D4 and G1. Summary's
        // =Data!D5 makes D5 an eleventh cell with incoming references. D2:D4 inside the SUM is the
        // only area.
        expected.put(IncomingReferencedCells.class, 11);
        expected.put(OutgoingReferencedCells.class, 10);
        expected.put(OutgoingReferencedAreas.class, 1);
        // D2 to D4 count as one formula alongside E2, D5 and F1, and together they form the single
        // formula group.
        expected.put(UniqueFormulas.class, 4);
        expected.put(FormulaGroups.class, 1);
        expected.put(PartitionedFormulaGroups.class, 4);
        expected.put(PartitionOperations.class, 0);
        expected.forEach((metricClass, value) -> {
            WorksheetMetric metric = MetricFactory.getMetric(metricClass);
            metric.calculate(data);
            assertEquals(value, data.getMetricValue(metric), metricClass.getSimpleName());
            // A worksheet metric answers for any cell with its worksheet's value.
            assertEquals(value, metric.getMetricValueForCell(cell(data, "A1")));
        });

        Cell d3 = cell(data, "D3");
        for (Class<? extends CellMetric> metricClass : java.util.List.of(ColumnIndex.class, RowIndex.class, WorksheetIndex.class, Faulty.class)) {
            CellMetric metric = MetricFactory.getMetric(metricClass);
            data.getCells().forEach(metric::calculate);
        }
        // D3 sits at 0-based column 3 and row 2 on the first worksheet. The FAULTY comment the
        // writer attached to D3 makes it faulty, while D2 has no comment.
        assertEquals(3, MetricFactory.getMetric(ColumnIndex.class).getMetricValueForCell(d3));
        assertEquals(2, d3.getMetricValue(MetricFactory.getMetric(RowIndex.class)));
        assertEquals(0, d3.getMetricValue(MetricFactory.getMetric(WorksheetIndex.class)));
        assertEquals(Boolean.TRUE, d3.getMetricValue(MetricFactory.getMetric(Faulty.class)));
        assertEquals(Boolean.FALSE, cell(data, "D2").getMetricValue(MetricFactory.getMetric(Faulty.class)));
    }
}
