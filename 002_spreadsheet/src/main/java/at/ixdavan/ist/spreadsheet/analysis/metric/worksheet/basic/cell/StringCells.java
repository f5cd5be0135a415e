/*
 * Counts the worksheet's string cells, taking the size of the STRING cell collection the worksheet
 * returns.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.cell;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.CellType;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * The number of string cells of the worksheet.
 */
public class StringCells extends WorksheetMetric
{
    public StringCells()
    {
        super( Domain.INTEGER, "WORKSHEET_BASIC_STRING_CELLS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // The size is autoboxed to an Integer; a worksheet with no text cells gives 0.
        return worksheet.getCellsOfType( CellType.STRING ).size();
    }
}
