/*
 * Counts the worksheet's partitioned formula groups, taken from DuplicateFormulaGroups.groups, for
 * which the MissingHeader group metric, the one dependent metric at index 0, yields Boolean.TRUE.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.MetricFactory;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.novel.MissingHeader;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * The number of formula groups of the worksheet with the MissingHeader smell.
 */
public class MissingHeaders extends WorksheetMetric
{
    public MissingHeaders()
    {
        super( Domain.INTEGER, "WORKSHEET_SMELL_NOVEL_MISSING_HEADERS", MetricFactory.getMetric( MissingHeader.class ) );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // Only exactly TRUE counts; FALSE, null or other values do not, and a worksheet without
        // groups gives 0.
        return (int)DuplicateFormulaGroups.groups( worksheet ).stream().filter( group -> Boolean.TRUE.equals( group.getMetricValue( getDependentMetrics().get( 0 ) ) ) ).count();
    }
}
