package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.basic;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * The number of rows of the used range: the greatest row index of a cell plus one.
 */
public class Rows extends WorksheetMetric
{
    public Rows()
    {
        super( Domain.INTEGER, "WORKSHEET_BASIC_ROWS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // A greatest row index of 9, row 10, yields 10 rows.
        return worksheet.getMaxRowIndex() + 1;
    }
}
