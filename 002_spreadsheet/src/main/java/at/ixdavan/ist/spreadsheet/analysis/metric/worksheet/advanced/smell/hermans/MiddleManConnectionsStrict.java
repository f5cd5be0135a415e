package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * Hermans' middle man smell over connections, strictly: the number of the worksheet's formula groups
 * that are bare references to other groups all of which are bare references too.
 */
public class MiddleManConnectionsStrict extends WorksheetMetric
{
    public MiddleManConnectionsStrict()
    {
        super( Domain.INTEGER, "WORKSHEET_SMELL_HERMANS_MIDDLE_MAN_CONNECTIONS_STRICT" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        try
        {
            // The stricter check that referenced groups are bare references too lives in the
            // extension; here only its exceptions are wrapped.
            return Intimacy.extension( worksheet ).countMiddlemanGroups();
        }
        catch( Exception e )
        {
            throw new IllegalStateException( e );
        }
    }
}
