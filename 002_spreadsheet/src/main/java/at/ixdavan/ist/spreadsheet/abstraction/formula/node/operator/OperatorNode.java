package at.ixdavan.ist.spreadsheet.abstraction.formula.node.operator;

import at.ixdavan.ist.spreadsheet.abstraction.formula.node.FormulaTreeNode;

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
    public String toR1C1String() {
        List<FormulaTreeNode> operands = getChildren();
        if (operands.size() == 2) {
            return "(" + operands.get(0).toR1C1String() + operator + operands.get(1).toR1C1String() + ")";
        }
        return operator.equals("%") ? operands.getFirst().toR1C1String() + operator : operator + operands.getFirst().toR1C1String();
    }
}
