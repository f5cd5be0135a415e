package at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.cunha;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.FormulaCellMetric;

/**
 * Cunha's reference to empty cells smell: the number of blank cells the formula references.
 */
public class ReferenceToEmptyCells extends FormulaCellMetric
{
    public ReferenceToEmptyCells()
    {
        super( Domain.INTEGER, "FORMULACELL_SMELL_CUNHA_REFERENCE_TO_EMPTY_CELLS" );
    }

    @Override
    public Object computeValue( Cell cell )
    {
        // Each referenced cell that is blank counts once. The long count is narrowed to int for
        // the INTEGER domain.
        return (int)cell.getReferences().stream().filter( Cell::isBlankCell ).count();
    }
}
