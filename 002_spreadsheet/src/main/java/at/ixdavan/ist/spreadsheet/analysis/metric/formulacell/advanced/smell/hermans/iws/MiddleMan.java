package at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.iws;

import at.ixdavan.ist.spreadsheet.abstraction.formula.node.FormulaTreeNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.operand.location.AreaReferenceNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.operand.location.ReferenceNode;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.FormulaCellMetric;

/**
 * Hermans' middle man smell: a formula that only passes one reference on, as =A1 or =Sheet2!A1:B3,
 * and is itself referred to.
 */
public class MiddleMan extends FormulaCellMetric
{
    public MiddleMan()
    {
        super( Domain.BOOLEAN, "FORMULACELL_SMELL_HERMANS_MIDDLE_MAN" );
    }

    @Override
    public Object computeValue( Cell cell )
    {
        FormulaTreeNode root = cell.getFormula().getRootNode();
        // Any operator, function or constant at the root rules the cell out, so =A1+0 is not a
        // middle man. A pass-through that nothing refers to is false as well.
        return ( root instanceof ReferenceNode || root instanceof AreaReferenceNode ) && !cell.getIncomingReferences().isEmpty();
    }
}
