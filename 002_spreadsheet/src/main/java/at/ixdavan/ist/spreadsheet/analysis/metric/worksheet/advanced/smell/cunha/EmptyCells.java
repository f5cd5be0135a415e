/*
 * Counts the worksheet's cells whose EmptyCell metric value is Boolean.TRUE; EmptyCell is
 * registered as the only dependent metric, so it is read back by index 0.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.MetricFactory;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.EmptyCell;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * The number of cells of the worksheet with the EmptyCell smell.
 */
public class EmptyCells extends WorksheetMetric
{
    public EmptyCells()
    {
        super( Domain.INTEGER, "WORKSHEET_SMELL_CUNHA_EMPTY_CELLS", MetricFactory.getMetric( EmptyCell.class ) );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // A null or non-Boolean value counts as not flagged, since Boolean.TRUE.equals matches
        // only TRUE.
        return (int)worksheet.getCells().stream().filter( cell -> Boolean.TRUE.equals( cell.getMetricValue( getDependentMetrics().get( 0 ) ) ) ).count();
    }
}
