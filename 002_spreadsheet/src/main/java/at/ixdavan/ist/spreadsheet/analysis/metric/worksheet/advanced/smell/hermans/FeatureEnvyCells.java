package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * Hermans' feature envy smell over cells: the number of references into other worksheets that the
 * worksheet's formula cells make, each cell counted.
 */
public class FeatureEnvyCells extends WorksheetMetric
{
    public FeatureEnvyCells()
    {
        super( Domain.INTEGER, "WORKSHEET_SMELL_HERMANS_FEATURE_ENVY_CELLS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        try
        {
            return Intimacy.extension( worksheet ).sandbox_getFeatureEnvy_perReference();
        }
        catch( Exception e )
        {
            // Any exception from the extension is rethrown unchecked with its cause kept, so
            // computeValue declares no checked exception.
            throw new IllegalStateException( e );
        }
    }
}
