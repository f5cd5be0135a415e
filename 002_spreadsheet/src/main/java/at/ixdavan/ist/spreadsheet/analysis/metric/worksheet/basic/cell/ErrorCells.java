/*
 * Counts the worksheet's error cells, taking the size of the ERROR cell collection the worksheet
 * returns.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.cell;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.CellType;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * The number of error cells of the worksheet.
 */
public class ErrorCells extends WorksheetMetric
{
    public ErrorCells()
    {
        super( Domain.INTEGER, "WORKSHEET_BASIC_ERROR_CELLS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // An empty collection gives 0; the int result is boxed to suit the INTEGER domain.
        return worksheet.getCellsOfType( CellType.ERROR ).size();
    }
}
