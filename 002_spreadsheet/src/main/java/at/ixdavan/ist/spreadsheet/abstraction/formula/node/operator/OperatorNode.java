/*
 * Renders an operator node. With two operands, the operator goes between them inside parentheses,
 * so nesting keeps its grouping, e.g. (1+(2*3)). With one operand, "%" is written after it and any
 * other operator before it, e.g. 5% or -5.
 */
package at.ixdavan.ist.spreadsheet.abstraction.formula.node.operator;

import at.ixdavan.ist.spreadsheet.abstraction.formula.node.FormulaTreeNode;
import at.ixdavan.ist.spreadsheet.abstraction.location.Position;

import java.util.List;

/**
 * An operator over one or two operands, e.g. "+", "&", "<=", a unary "-" or "%".
 */
public class OperatorNode extends FormulaTreeNode {
    private final String operator;

    public OperatorNode(String operator, List<FormulaTreeNode> operands) {
        super(operands);
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }

    @Override
    public String toFormulaString(Position basePosition) {
        List<FormulaTreeNode> operands = getChildren();
        if (operands.size() == 2) {
            return "(" + operands.get(0).toFormulaString(basePosition) + operator + operands.get(1).toFormulaString(basePosition) + ")";
        }
        // Any count other than two uses only the first operand; with no operands, getFirst throws
        // NoSuchElementException.
        return operator.equals("%") ? operands.getFirst().toFormulaString(basePosition) + operator : operator + operands.getFirst().toFormulaString(basePosition);
    }
}
