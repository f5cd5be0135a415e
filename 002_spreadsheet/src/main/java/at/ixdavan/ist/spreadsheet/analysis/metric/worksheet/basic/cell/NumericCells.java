/*
 * Counts the worksheet's numeric cells, taking the size of the NUMERIC cell collection the
 * worksheet returns.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.cell;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.CellType;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * The number of numeric cells of the worksheet.
 */
public class NumericCells extends WorksheetMetric
{
    public NumericCells()
    {
        super( Domain.INTEGER, "WORKSHEET_BASIC_NUMERIC_CELLS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // The size is autoboxed to an Integer; a worksheet with no numbers gives 0.
        return worksheet.getCellsOfType( CellType.NUMERIC ).size();
    }
}
