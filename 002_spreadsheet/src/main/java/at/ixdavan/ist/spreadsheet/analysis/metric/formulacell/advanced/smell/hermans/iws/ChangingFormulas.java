package at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.iws;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.FormulaCellMetric;

/**
 * Hermans' shotgun surgery smell from the formulas' side: the number of formula cells, of any
 * worksheet, that refer to the cell.
 */
public class ChangingFormulas extends FormulaCellMetric
{
    public ChangingFormulas()
    {
        super( Domain.INTEGER, "FORMULACELL_SMELL_HERMANS_CHANGING_FORMULAS" );
    }

    @Override
    public Object computeValue( Cell cell )
    {
        // Incoming references from every worksheet count; a cell nobody refers to gives 0.
        return cell.getIncomingReferences().size();
    }
}
