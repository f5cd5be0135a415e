package at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.CellMetric;

/**
 * Cunha's pattern finder along the row (see PatternFinderColumn), never flagging the first and last
 * cells of a run, where headers and totals sit.
 */
public class PatternFinderRowNoBorder extends CellMetric
{
    public PatternFinderRowNoBorder()
    {
        super( Domain.BOOLEAN, "CELL_SMELL_CUNHA_PATTERN_FINDER_ROW_NO_BORDER_BOOLEAN" );
    }

    @Override
    public Object computeValue( Cell cell )
    {
        // Both flags are set: walk the row, and never flag the first or last cell of a run, unlike
        // PatternFinderRow.
        return PatternFinderColumn.breaksPattern( cell, true, true );
    }
}
