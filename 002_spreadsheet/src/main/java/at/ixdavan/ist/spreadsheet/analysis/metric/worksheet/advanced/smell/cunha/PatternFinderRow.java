package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.cunha;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha.PatternFinderColumn;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * The number of cells of the worksheet that break the pattern of their row (see the cell metric
 * PatternFinderColumn).
 */
public class PatternFinderRow extends WorksheetMetric
{
    public PatternFinderRow()
    {
        super( Domain.INTEGER, "WORKSHEET_SMELL_CUNHA_PATTERN_FINDER_ROW" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // Same call as the first half of PatternFinderCombined's filter, so the combined count is
        // never below this one.
        return (int)worksheet.getCells().stream().filter( cell -> PatternFinderColumn.breaksPattern( cell, true, false ) ).count();
    }
}
