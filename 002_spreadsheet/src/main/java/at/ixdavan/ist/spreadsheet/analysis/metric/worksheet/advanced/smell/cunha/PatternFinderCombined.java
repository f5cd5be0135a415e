package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.PatternFinderColumn;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * The number of cells of the worksheet that break the pattern of their row or of their column (see
 * the cell metric PatternFinderColumn).
 */
public class PatternFinderCombined extends WorksheetMetric
{
    public PatternFinderCombined()
    {
        super( Domain.INTEGER, "WORKSHEET_SMELL_CUNHA_PATTERN_FINDER_COMBINED" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // Calls breaksPattern directly instead of reading dependent metrics. The two calls differ
        // only in the first flag, and a cell that fails both is counted once.
        return (int)worksheet.getCells().stream().filter( cell -> PatternFinderColumn.breaksPattern( cell, true, false ) || PatternFinderColumn.breaksPattern( cell, false, false ) ).count();
    }
}
