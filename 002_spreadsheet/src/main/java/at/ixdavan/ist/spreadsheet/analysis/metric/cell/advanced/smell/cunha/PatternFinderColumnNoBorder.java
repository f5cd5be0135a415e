package at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.CellMetric;

/**
 * PatternFinderColumn that never flags the first and last cells of a run, where headers and totals
 * sit.
 */
public class PatternFinderColumnNoBorder extends CellMetric
{
    public PatternFinderColumnNoBorder()
    {
        super( Domain.BOOLEAN, "CELL_SMELL_CUNHA_PATTERN_FINDER_COLUMN_NO_BORDER_BOOLEAN" );
    }

    @Override
    public Object computeValue( Cell cell )
    {
        // The first flag false keeps the column direction, as in PatternFinderColumn; the second
        // flag true spares a run's first and last cells.
        return PatternFinderColumn.breaksPattern( cell, false, true );
    }
}
