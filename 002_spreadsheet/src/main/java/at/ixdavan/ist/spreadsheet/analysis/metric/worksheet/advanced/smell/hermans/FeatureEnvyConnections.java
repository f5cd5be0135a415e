package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * Hermans' feature envy smell over connections: the number of references into other worksheets that
 * the worksheet's formula groups make, each group counted once.
 */
public class FeatureEnvyConnections extends WorksheetMetric
{
    public FeatureEnvyConnections()
    {
        super( Domain.INTEGER, "WORKSHEET_SMELL_HERMANS_FEATURE_ENVY_CONNECTIONS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // Unlike FeatureEnvyCells, there is no wrapping here, so exceptions pass through
        // unchanged.
        return Intimacy.extension( worksheet ).getGroupFeatureEnvy();
    }
}
