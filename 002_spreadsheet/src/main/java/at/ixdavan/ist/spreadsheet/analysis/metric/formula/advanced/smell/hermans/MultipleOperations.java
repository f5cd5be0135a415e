/*
 * Counts the operations in a formula by walking its parse tree recursively from the root. Each
 * operator node or function node adds one, and every other node adds nothing.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.formula.advanced.smell.hermans;

import at.ixdavan.ist.spreadsheet.abstraction.formula.Formula;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.FormulaTreeNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.function.FunctionNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.operator.OperatorNode;
import at.ixdavan.ist.spreadsheet.analysis.metric.formula.FormulaMetric;

/**
 * Hermans' multiple operations smell: the number of operators and functions in the formula.
 */
public class MultipleOperations extends FormulaMetric
{
    public MultipleOperations()
    {
        super( Domain.INTEGER, "FORMULA_SMELL_HERMANS_MULTIPLE_OPERATIONS" );
    }

    @Override
    public Object computeValue( Formula formula )
    {
        return count( formula.getRootNode() );
    }

    private static int count( FormulaTreeNode node )
    {
        int own = node instanceof OperatorNode || node instanceof FunctionNode ? 1 : 0;
        // Operand nodes add nothing, but their children are still visited. For SUM(A1,B1)+1, the
        // plus operator and the SUM function give 2, while a bare =A1 gives 0.
        return own + node.getChildren().stream().mapToInt( MultipleOperations::count ).sum();
    }
}
