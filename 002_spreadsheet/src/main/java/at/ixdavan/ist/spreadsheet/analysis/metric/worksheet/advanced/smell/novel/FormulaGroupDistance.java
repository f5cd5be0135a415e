/*
 * Reduces the per-group GroupDistance values of the worksheet to their maximum, reading them
 * through the dependent metric at index 0.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.MetricFactory;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.novel.GroupDistance;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * The greatest GroupDistance of the formula groups of the worksheet.
 */
public class FormulaGroupDistance extends WorksheetMetric
{
    public FormulaGroupDistance()
    {
        super( Domain.INTEGER, "WORKSHEET_SMELL_NOVEL_FORMULA_GROUP_DISTANCE", MetricFactory.getMetric( GroupDistance.class ) );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // With no groups, the empty stream gives 0 via orElse; each value is unboxed from Integer,
        // so a null value would fail. Groups with values 3, 7 and 1 give 7.
        return DuplicateFormulaGroups.groups( worksheet ).stream().mapToInt( group -> (Integer)group.getMetricValue( getDependentMetrics().get( 0 ) ) ).max().orElse( 0 );
    }
}
