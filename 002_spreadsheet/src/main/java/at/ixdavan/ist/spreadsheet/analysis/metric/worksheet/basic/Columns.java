package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * The number of columns of the used range: the greatest column index of a cell plus one.
 */
public class Columns extends WorksheetMetric
{
    public Columns()
    {
        super( Domain.INTEGER, "WORKSHEET_BASIC_COLUMNS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // A greatest column index of 4, column E, yields 5 columns.
        return worksheet.getMaxColumnIndex() + 1;
    }
}
