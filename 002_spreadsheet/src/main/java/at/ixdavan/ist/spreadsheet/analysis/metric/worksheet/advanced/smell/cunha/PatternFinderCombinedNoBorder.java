package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.MetricFactory;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.PatternFinderColumnNoBorder;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.PatternFinderRowNoBorder;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * The number of cells of the worksheet that break the pattern of their row or of their column, the
 * first and last cells of runs left out.
 */
public class PatternFinderCombinedNoBorder extends WorksheetMetric
{
    public PatternFinderCombinedNoBorder()
    {
        // Order matters: computeValue reads index 0 as the column metric and index 1 as the row
        // metric.
        super( Domain.INTEGER, "WORKSHEET_SMELL_CUNHA_PATTERN_FINDER_COMBINED_NO_BORDER", MetricFactory.getMetric( PatternFinderColumnNoBorder.class ), MetricFactory.getMetric( PatternFinderRowNoBorder.class ) );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // A cell flagged by both metrics is counted once. Null values count as not flagged.
        return (int)worksheet.getCells().stream().filter( cell -> Boolean.TRUE.equals( cell.getMetricValue( getDependentMetrics().get( 0 ) ) ) || Boolean.TRUE.equals( cell.getMetricValue( getDependentMetrics().get( 1 ) ) ) ).count();
    }
}
