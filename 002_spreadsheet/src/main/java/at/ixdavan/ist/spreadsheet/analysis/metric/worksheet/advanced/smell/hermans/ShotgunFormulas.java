package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * Hermans' shotgun surgery smell from the formulas' side: the number of references that formula
 * groups of other worksheets make into this worksheet.
 */
public class ShotgunFormulas extends WorksheetMetric
{
    public ShotgunFormulas()
    {
        super( Domain.INTEGER, "WORKSHEET_SMELL_HERMANS_SHOTGUN_FORMULAS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // The count comes entirely from the extension; this worksheet's own formulas are not
        // walked here.
        return Intimacy.extension( worksheet ).countChangingFormulaGroupsV2();
    }
}
