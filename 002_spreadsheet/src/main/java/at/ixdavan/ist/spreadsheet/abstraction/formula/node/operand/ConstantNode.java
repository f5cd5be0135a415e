package at.ixdavan.ist.spreadsheet.abstraction.formula.node.operand;

import at.ixdavan.ist.spreadsheet.abstraction.formula.node.FormulaTreeNode;

import at.ixdavan.ist.spreadsheet.abstraction.location.Position;

import java.util.List;

/**
 * A constant such as a number, a string, a boolean, an error or a name.
 */
public class ConstantNode extends FormulaTreeNode {
    private final String text;

    public ConstantNode(String text) {
        super(List.of());
        this.text = text;
    }

    @Override
    public String toFormulaString(Position basePosition) {
        // The text is returned unchanged in both notations, since a constant does not depend on
        // the cell's position.
        return text;
    }
}
