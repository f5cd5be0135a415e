package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;
import at.ixdavan.ist.spreadsheet.extension.worksheet.smell.InterWorksheetSmellExtension;

/**
 * Hermans' inappropriate intimacy smell: the greatest number of references the worksheet's formula
 * groups make into one other worksheet.
 */
public class Intimacy extends WorksheetMetric
{
    public Intimacy()
    {
        super( Domain.INTEGER, "WORKSHEET_SMELL_HERMANS_INTIMACY" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // The maximum is taken by the extension over other worksheets, not summed.
        return extension( worksheet ).getGroupMaximumIntimacy();
    }

    /**
     * Shared by the hermans worksheet metrics so they all look up the one extension the same way.
     * The cast fails if the registered extension is of another type.
     */
    static InterWorksheetSmellExtension extension( Worksheet worksheet )
    {
        return (InterWorksheetSmellExtension)worksheet.getExtension( InterWorksheetSmellExtension.class );
    }
}
