package at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.formula;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.CellType;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.FormulaCellMetric;

/**
 * Hermans' duplicated formulas smell: the number of other formula cells of the worksheet whose
 * formula calculates the same as the cell's over the same cells.
 */
public class DuplicatedFormulas extends FormulaCellMetric
{
    public DuplicatedFormulas()
    {
        super( Domain.INTEGER, "FORMULACELL_SMELL_HERMANS_DUPLICATED_FORMULAS" );
    }

    @Override
    public Object computeValue( Cell cell )
    {
        // Whole formulas are compared by resolved text, so two cells match only when they
        // calculate the same operations over the same absolute cells.
        String calculation = DuplicatedCalculations.resolve( cell.getFormula().getRootNode(), cell );
        // The cell itself is excluded, so a formula with no twin on its worksheet gives 0.
        return (int)cell.getWorksheet().getCellsOfType( CellType.FORMULA ).stream()
                .filter( other -> other != cell && DuplicatedCalculations.resolve( other.getFormula().getRootNode(), other ).equals( calculation ) )
                .count();
    }
}
