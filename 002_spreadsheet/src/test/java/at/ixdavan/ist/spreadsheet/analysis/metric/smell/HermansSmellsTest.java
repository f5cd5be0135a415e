/*
 * Checks the Hermans formula, formula-group, cell and worksheet smell metrics against hand-worked
 * values on a small two-sheet workbook. The workbook is written to a temporary file and then
 * analysed in the complete smell mode. Each check then asks MetricFactory for a metric instance
 * and reads its value through one cell. Each list of metric classes is compared position by
 * position with a list of expected values. That list mixes integer counts with boolean flags,
 * because some metrics report a yes or no answer.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.smell;

import at.ixdavan.ist.spreadsheet.TestSpreadsheets;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Spreadsheet;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.corpus.EvaluationMode;
import at.ixdavan.ist.spreadsheet.analysis.metric.Metric;
import at.ixdavan.ist.spreadsheet.analysis.metric.MetricFactory;
import at.ixdavan.ist.spreadsheet.analysis.metric.formula.advanced.smell.hermans.ConditionalComplexity;
import at.ixdavan.ist.spreadsheet.analysis.metric.formula.advanced.smell.hermans.MultipleOperations;
import at.ixdavan.ist.spreadsheet.analysis.metric.formula.advanced.smell.hermans.MultipleReferences;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.formula.DuplicatedCalculations;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.formula.DuplicatedFormulas;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.formula.LongCalculationChain;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.iws.ChangingFormulas;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.iws.ChangingWorksheets;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.iws.FeatureEnvy;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.iws.MiddleMan;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.hermans.DuplicatedFormulaGroups;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.hermans.SimilarFormulaGroups;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans.FeatureEnvyCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans.FeatureEnvyConnections;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans.Intimacy;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans.MiddleManCells;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans.MiddleManConnections;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans.MiddleManConnectionsStrict;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans.ShotgunFormulas;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans.ShotgunWorksheets;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static at.ixdavan.ist.spreadsheet.TestSpreadsheets.cell;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Each test gets a fresh temporary directory from JUnit, so the written workbook never outlives
 * the test.
 */
class HermansSmellsTest {
    @TempDir
    Path tmp;

    /**
     * Obtains the metric from MetricFactory and evaluates it for the cell at the given A1 address.
     * Worksheet-level metrics are read the same way, through any cell of the sheet.
     */
    private static Object value(Class<? extends Metric> metricClass, Worksheet worksheet, String a1) {
        return MetricFactory.getMetric(metricClass).getMetricValueForCell(cell(worksheet, a1));
    }

    /**
     * Keeps the order of metricClasses, so the result lines up with an expected List.of(...) entry
     * by entry.
     */
    private static List<Object> values(Worksheet worksheet, String a1, List<Class<? extends Metric>> metricClasses) {
        return metricClasses.stream().map(c -> value(c, worksheet, a1)).toList();
    }

    @Test
    void formulaAndInterWorksheetSmells() throws Exception {
        // Each row of the array describes one sheet: its name, then pairs of address and content.
        // Contents starting with "=" are formulas. Calc holds three constants and formulas built
        // on them. E1, E2 and E4 form a column of like formulas with a gap at E3, and E4 points at
        // the empty A4. Other reaches into Calc: A1 is a single pass-through reference, and C1
        // uses two Calc cells.
        Spreadsheet spreadsheet = TestSpreadsheets.analyse(TestSpreadsheets.write(tmp.resolve("hermans.xlsx").toFile(), true, new String[][]{
                {"Calc", "A1", "1", "A2", "2", "A3", "3", "B1", "=IF(A1>0,IF(A2>0,1,2),3)", "B2", "=A1+A2", "B3", "=A1+A2", "B4", "=(A1+A2)*A3",
                        "C1", "=B4*2", "D1", "=C1+1", "E1", "=A1*2", "E2", "=A2*2", "E4", "=A4*2"},
                {"Other", "A1", "=Calc!D1", "B1", "=A1*2", "C1", "=Calc!A1+Calc!A2"}}, null), EvaluationMode.SMELLS_COMPLETE);
        Worksheet calc = spreadsheet.getWorksheets().get(0);
        Worksheet other = spreadsheet.getWorksheets().get(1);
        // These are the formula-level metrics, judged on one formula's text alone.
        List<Class<? extends Metric>> formula = List.of(ConditionalComplexity.class, MultipleOperations.class, MultipleReferences.class);
        // These are the formula-group counterparts. The first three share simple names with the
        // formula-level classes, so they need their package-qualified names.
        List<Class<? extends Metric>> group = List.of(
                at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.hermans.ConditionalComplexity.class,
                at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.hermans.MultipleOperations.class,
                at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.hermans.MultipleReferences.class,
                at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.hermans.LongCalculationChain.class,
                DuplicatedFormulaGroups.class, SimilarFormulaGroups.class);
        List<Class<? extends Metric>> cellSmells = List.of(DuplicatedCalculations.class, DuplicatedFormulas.class, LongCalculationChain.class,
                ChangingFormulas.class, ChangingWorksheets.class, FeatureEnvy.class, MiddleMan.class);

        // For the nested IF in B1, the expected values are conditional complexity 2, four
        // operations and two distinct references. For B2 (=A1+A2), they are one operation and two
        // references.
        assertEquals(List.of(2, 4, 2), values(calc, "B1", formula));
        assertEquals(List.of(0, 1, 2), values(calc, "B2", formula));
        // The first three group values repeat the formula values, because each of these cells'
        // group gives the same numbers as its formula. For B2, SimilarFormulaGroups is 2.
        assertEquals(List.of(2, 4, 2, 0, 0, 0), values(calc, "B1", group));
        assertEquals(List.of(0, 1, 2, 0, 0, 2), values(calc, "B2", group));
        // E2's group has one operation and one reference, with a duplicated-group count of 1 and a
        // similar-group count of 1.
        assertEquals(List.of(0, 1, 1, 0, 1, 1), values(calc, "E2", group));

        // The expected results have seven entries: six counts and a final MiddleMan boolean. B2
        // has one duplicated formula, matching the identical =A1+A2 in B3.
        assertEquals(List.of(0, 1, 0, 0, 0, 0, false), values(calc, "B2", cellSmells));
        // B4 repeats the calculation (A1+A2) found in B2, so its duplicated-calculation count is
        // 1. It also has one changing formula and one changing worksheet.
        assertEquals(List.of(1, 0, 0, 1, 1, 0, false), values(calc, "B4", cellSmells));
        // D1 sits on the chain D1 -> C1 -> B4, giving a long-calculation-chain value of 2.
        assertEquals(List.of(0, 0, 2, 1, 1, 0, false), values(calc, "D1", cellSmells));
        // Other!A1 extends that chain by one across sheets, giving 3. It is the only cell here
        // whose MiddleMan flag is expected to be true.
        assertEquals(List.of(0, 0, 3, 1, 1, 1, true), values(other, "A1", cellSmells));
        // Other!C1 reads two cells of Calc, giving feature envy 2.
        assertEquals(List.of(0, 0, 0, 0, 0, 2, false), values(other, "C1", cellSmells));

        List<Class<? extends Metric>> worksheetSmells = List.of(Intimacy.class, FeatureEnvyCells.class, FeatureEnvyConnections.class, MiddleManCells.class,
                MiddleManConnections.class, MiddleManConnectionsStrict.class, ShotgunFormulas.class, ShotgunWorksheets.class);
        // Read through A1, Calc expects no intimacy, envy or middle-man counts. It does expect
        // three shotgun formulas and one shotgun worksheet.
        assertEquals(List.of(0, 0, 0, 0, 0, 0, 3, 1), values(calc, "A1", worksheetSmells));
        // Other expects intimacy 3, matching its three references into Calc: D1, A1 and A2. It
        // expects feature envy 3 by both cells and connections, and one middle-man by cells and by
        // connections. The strict count and both shotgun counts stay at 0.
        assertEquals(List.of(3, 3, 3, 1, 1, 0, 0, 0), values(other, "A1", worksheetSmells));
    }
}
