/*
 * Counts the worksheet's formula cells, taking the size of the FORMULA cell collection the
 * worksheet returns.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic.cell;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.CellType;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * The number of formula cells of the worksheet.
 */
public class FormulaCells extends WorksheetMetric
{
    public FormulaCells()
    {
        super( Domain.INTEGER, "WORKSHEET_BASIC_FORMULA_CELLS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // The size is autoboxed to an Integer; a worksheet with no formulas gives 0.
        return worksheet.getCellsOfType( CellType.FORMULA ).size();
    }
}
