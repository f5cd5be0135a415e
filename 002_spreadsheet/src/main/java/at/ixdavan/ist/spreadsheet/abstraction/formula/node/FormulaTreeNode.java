package at.ixdavan.ist.spreadsheet.abstraction.formula.node;

import java.util.List;

/**
 * A node of a formula's tree: an operator or a function over its children, or an operand.
 */
public abstract class FormulaTreeNode {
    private final List<FormulaTreeNode> children;

    protected FormulaTreeNode(List<FormulaTreeNode> children) {
        this.children = List.copyOf(children);
    }

    public List<FormulaTreeNode> getChildren() {
        return children;
    }

    /**
     * @return the node in R1C1 notation
     */
    public abstract String toR1C1String();

    @Override
    public String toString() {
        return toR1C1String();
    }
}
