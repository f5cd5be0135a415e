/*
 * Counts the worksheet's boolean cells, taking the size of the BOOLEAN cell collection the
 * worksheet returns.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.cell;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.CellType;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * The number of boolean cells of the worksheet.
 */
public class BooleanCells extends WorksheetMetric
{
    public BooleanCells()
    {
        super( Domain.INTEGER, "WORKSHEET_BASIC_BOOLEAN_CELLS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // The size is autoboxed to an Integer; a worksheet with no boolean cells gives 0.
        return worksheet.getCellsOfType( CellType.BOOLEAN ).size();
    }
}
