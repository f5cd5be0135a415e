/*
 * Checks the novel formula-group smells and their worksheet-level totals on a workbook with a
 * headed table, headerless formula columns and a sheet without smells. The workbook is written and
 * analysed in the complete smell mode. Each metric class is then evaluated through one cell, and
 * the result list is compared in class order with mixed integer and boolean expectations.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.smell;

import at.ixdavan.ist.spreadsheet.TestSpreadsheets;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.corpus.EvaluationMode;
import at.ixdavan.ist.spreadsheet.analysis.metric.Metric;
import at.ixdavan.ist.spreadsheet.analysis.metric.MetricFactory;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.novel.GroupDistance;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.novel.InconsistentReference;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.novel.MissingHeader;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel.DuplicateFormulaGroups;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel.FormulaGroupDistance;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel.InconsistentFormulaGroupReferences;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel.InconsistentReferenceDimensions;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel.MissingHeaders;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel.OverburdenedWorksheetBlocks;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel.OverburdenedWorksheetGroups;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel.UnrelatedNeighbours;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static at.ixdavan.ist.spreadsheet.TestSpreadsheets.cell;
import static org.junit.jupiter.api.Assertions.assertEquals;

class NovelSmellsTest {
    @TempDir
    Path tmp;

    /**
     * Returns one metric value per class for the cell at the given A1 address, in the order of
     * metricClasses.
     */
    private static List<Object> values(Worksheet worksheet, String a1, List<Class<? extends Metric>> metricClasses) {
        return metricClasses.stream().map(c -> MetricFactory.getMetric(c).getMetricValueForCell(cell(worksheet, a1))).toList();
    }

    @Test
    void groupSmellsFollowTheGroupsAndHeaders() throws Exception {
        // On Novel, columns A to D form a headed table. D2 and D3 multiply their own row's B and
        // C, while D4 pairs B4 with C3. H2:H4 and the pair L2:L3 are formula columns with no
        // header in row 1. L2 and L3 refer to absolute ranges. J5 stands alone. Plain is a small,
        // consistent headed table.
        List<Worksheet> worksheets = TestSpreadsheets.analyse(TestSpreadsheets.write(tmp.resolve("novel.xlsx").toFile(), true, new String[][]{
                {"Novel", "A1", "Item", "B1", "Price", "C1", "Qty", "D1", "Net",
                        "A2", "apple", "B2", "2", "C2", "3", "D2", "=B2*C2", "H2", "=B2*2", "L2", "=SUM($B$1:$D$1)*2",
                        "A3", "pear", "B3", "4", "C3", "5", "D3", "=B3*C3", "H3", "=B3*2", "L3", "=SUM($B$1:$D$1)*2",
                        "A4", "plum", "B4", "6", "C4", "1", "D4", "=B4*C3", "H4", "=B4*2", "J5", "=B2"},
                {"Plain", "A1", "Price", "B1", "Net", "A2", "2", "B2", "=A2*2", "A3", "3", "B3", "=A3*2"}}, null), EvaluationMode.SMELLS_COMPLETE).getWorksheets();
        Worksheet novel = worksheets.get(0);
        Worksheet plain = worksheets.get(1);
        // The three group smells are reported for the group of the cell passed in: distance as an
        // integer, and inconsistent reference and missing header as booleans.
        List<Class<? extends Metric>> groupSmells = List.of(GroupDistance.class, InconsistentReference.class, MissingHeader.class);

        // D2 and D4 give the same answer, so the inconsistency raised by D4 marks the whole D2:D4
        // group, not just D4.
        assertEquals(List.of(1, true, false), values(novel, "D2", groupSmells));
        assertEquals(List.of(1, true, false), values(novel, "D4", groupSmells));
        // H3's group has no header in row 1, so MissingHeader is true. Its group distance is
        // expected to be 5.
        assertEquals(List.of(5, false, true), values(novel, "H3", groupSmells));
        // The lone formula in J5 is expected to have distance 9, the same value as the worksheet's
        // FormulaGroupDistance below.
        assertEquals(List.of(9, false, true), values(novel, "J5", groupSmells));
        // Plain's formula column is headed and consistent, so every group smell is expected to be
        // zero or false.
        assertEquals(List.of(0, false, false), values(plain, "B3", groupSmells));

        List<Class<? extends Metric>> worksheetSmells = List.of(DuplicateFormulaGroups.class, FormulaGroupDistance.class, InconsistentFormulaGroupReferences.class,
                InconsistentReferenceDimensions.class, MissingHeaders.class, OverburdenedWorksheetBlocks.class, OverburdenedWorksheetGroups.class, UnrelatedNeighbours.class);
        // Novel's totals include distance 9, two inconsistent group references, one
        // reference-dimension inconsistency, three missing headers, three overburdened blocks and
        // five overburdened groups. One unrelated-neighbour case is also expected.
        assertEquals(List.of(0, 9, 2, 1, 3, 3, 5, 1), values(novel, "A1", worksheetSmells));
        // Even the plain sheet counts one overburdened worksheet group. Every other worksheet
        // smell is zero there.
        assertEquals(List.of(0, 0, 0, 0, 0, 0, 1, 0), values(plain, "A1", worksheetSmells));
    }
}
