package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.MetricFactory;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.StandardDeviationColumn;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.StandardDeviationRow;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * The number of numeric cells of the worksheet more than two standard deviations from the mean of
 * their column or of their row.
 */
public class StandardDeviation extends WorksheetMetric
{
    public StandardDeviation()
    {
        // Order matters: index 0 is the column metric and index 1 the row metric in computeValue.
        super( Domain.INTEGER, "WORKSHEET_SMELL_CUNHA_STANDARD_DEVIATION", MetricFactory.getMetric( StandardDeviationColumn.class ), MetricFactory.getMetric( StandardDeviationRow.class ) );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // A cell that is an outlier in both its column and its row is counted once. Only TRUE
        // counts, so null is not an outlier.
        return (int)worksheet.getCells().stream().filter( cell -> Boolean.TRUE.equals( cell.getMetricValue( getDependentMetrics().get( 0 ) ) ) || Boolean.TRUE.equals( cell.getMetricValue( getDependentMetrics().get( 1 ) ) ) ).count();
    }
}
