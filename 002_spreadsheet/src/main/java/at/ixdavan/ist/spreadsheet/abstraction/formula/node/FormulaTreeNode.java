package at.ixdavan.ist.spreadsheet.abstraction.formula.node;

import at.ixdavan.ist.spreadsheet.abstraction.location.Position;

import java.util.List;

/**
 * A node of a formula's tree: an operator or a function over its children, or an operand.
 */
public abstract class FormulaTreeNode {
    private final List<FormulaTreeNode> children;

    protected FormulaTreeNode(List<FormulaTreeNode> children) {
        // The copy cannot be modified; it throws NullPointerException on a null list or a null
        // child.
        this.children = List.copyOf(children);
    }

    public List<FormulaTreeNode> getChildren() {
        return children;
    }

    /**
     * @return the node in R1C1 notation
     */
    public String toR1C1String() {
        // A null base position selects R1C1 notation.
        return toFormulaString(null);
    }

    /**
     * @param basePosition the position of the formula's cell for A1 notation, null for R1C1
     */
    public abstract String toFormulaString(Position basePosition);

    @Override
    public String toString() {
        return toR1C1String();
    }
}
