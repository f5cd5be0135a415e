/*
 * Counts the worksheet's cells for which the cell-level PatternFinderRowNoBorder metric yields
 * Boolean.TRUE; that metric shares this class's simple name, hence the fully qualified name, and
 * is the one dependent metric, read back at index 0.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.MetricFactory;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * The number of cells of the worksheet flagged by the cell metric PatternFinderRowNoBorder.
 */
public class PatternFinderRowNoBorder extends WorksheetMetric
{
    public PatternFinderRowNoBorder()
    {
        super( Domain.INTEGER, "WORKSHEET_SMELL_CUNHA_PATTERN_FINDER_ROW_NO_BORDER", MetricFactory.getMetric( at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.PatternFinderRowNoBorder.class ) );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // Null, FALSE or non-Boolean values are not counted, and a worksheet without cells gives
        // 0.
        return (int)worksheet.getCells().stream().filter( cell -> Boolean.TRUE.equals( cell.getMetricValue( getDependentMetrics().get( 0 ) ) ) ).count();
    }
}
