/*
 * Counts every cell the worksheet holds, using getCells with no type filter, unlike the per-type
 * metrics beside it.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.cell;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * The number of cells of the worksheet, blank cells included.
 */
public class Cells extends WorksheetMetric
{
    public Cells()
    {
        super( Domain.INTEGER, "WORKSHEET_BASIC_CELLS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // An empty worksheet gives 0; the size is boxed to an Integer.
        return worksheet.getCells().size();
    }
}
