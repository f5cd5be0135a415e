package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * Hermans' shotgun surgery smell from the worksheets' side: the number of other worksheets holding
 * formulas that refer to this worksheet.
 */
public class ShotgunWorksheets extends WorksheetMetric
{
    public ShotgunWorksheets()
    {
        super( Domain.INTEGER, "WORKSHEET_SMELL_HERMANS_SHOTGUN_WORKSHEETS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // References from the worksheet's own cells are dropped, and distinct counts a worksheet
        // with many referring cells once. Both checks compare objects, so each worksheet must be a
        // single instance.
        return (int)worksheet.getCells().stream()
                .flatMap( cell -> cell.getIncomingReferences().stream() )
                .map( Cell::getWorksheet )
                .filter( referring -> referring != worksheet )
                .distinct()
                .count();
    }
}
