/*
 * Flags a cell that breaks its row's pattern by handing it to the column finder's shared check,
 * with only the direction changed.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.CellMetric;

/**
 * Cunha's pattern finder along the row (see PatternFinderColumn).
 */
public class PatternFinderRow extends CellMetric
{
    public PatternFinderRow()
    {
        super( Domain.BOOLEAN, "CELL_SMELL_CUNHA_PATTERN_FINDER_ROW" );
    }

    @Override
    public Object computeValue( Cell cell )
    {
        // The first flag picks the row direction, and false keeps the first and last cells of a
        // run eligible, unlike the NoBorder variant.
        return PatternFinderColumn.breaksPattern( cell, true, false );
    }
}
