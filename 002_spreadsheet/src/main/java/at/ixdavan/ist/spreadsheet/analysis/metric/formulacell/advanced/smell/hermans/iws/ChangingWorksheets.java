package at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.iws;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.FormulaCellMetric;

/**
 * Hermans' shotgun surgery smell from the worksheets' side: the number of worksheets holding formulas
 * that refer to the cell.
 */
public class ChangingWorksheets extends FormulaCellMetric
{
    public ChangingWorksheets()
    {
        super( Domain.INTEGER, "FORMULACELL_SMELL_HERMANS_CHANGING_WORKSHEETS" );
    }

    @Override
    public Object computeValue( Cell cell )
    {
        // With distinct, many referring cells on one worksheet count once. The cell's own
        // worksheet counts too when it refers to the cell.
        return (int)cell.getIncomingReferences().stream().map( Cell::getWorksheet ).distinct().count();
    }
}
