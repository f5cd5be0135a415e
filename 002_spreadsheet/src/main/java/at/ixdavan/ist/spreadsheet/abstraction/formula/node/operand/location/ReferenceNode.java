/*
 * A leaf holding one cell reference, with no children. It renders in R1C1 when the base position
 * is null, or in A1 relative to the given formula cell otherwise. Formula collects these nodes
 * through getReference.
 */
package at.ixdavan.ist.spreadsheet.abstraction.formula.node.operand.location;

import at.ixdavan.ist.spreadsheet.abstraction.formula.node.FormulaTreeNode;
import at.ixdavan.ist.spreadsheet.abstraction.location.Position;
import at.ixdavan.ist.spreadsheet.abstraction.location.reference.Reference;

import java.util.List;

/**
 * A reference to one cell.
 */
public class ReferenceNode extends FormulaTreeNode {
    private final Reference reference;

    public ReferenceNode(Reference reference) {
        super(List.of());
        this.reference = reference;
    }

    public Reference getReference() {
        return reference;
    }

    @Override
    public String toFormulaString(Position basePosition) {
        return basePosition == null ? reference.toR1C1String() : reference.toA1String(basePosition);
    }
}
