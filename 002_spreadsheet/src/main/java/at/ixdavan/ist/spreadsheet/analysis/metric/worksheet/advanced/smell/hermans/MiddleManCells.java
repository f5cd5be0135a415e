package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * Hermans' middle man smell over cells: the number of the worksheet's formula cells whose formula is
 * a bare reference.
 */
public class MiddleManCells extends WorksheetMetric
{
    public MiddleManCells()
    {
        super( Domain.INTEGER, "WORKSHEET_SMELL_HERMANS_MIDDLE_MAN_CELLS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        try
        {
            return Intimacy.extension( worksheet ).sandbox_countMiddlemanCells();
        }
        catch( Exception e )
        {
            // Any exception from the extension is rethrown unchecked with its cause kept.
            throw new IllegalStateException( e );
        }
    }
}
