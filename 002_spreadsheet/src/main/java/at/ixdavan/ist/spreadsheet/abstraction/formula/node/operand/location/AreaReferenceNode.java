/*
 * A leaf holding one area reference, with no children. It renders in R1C1 when the base position
 * is null, or in A1 relative to the formula's cell otherwise. Formula collects these nodes through
 * getAreaReference.
 */
package at.ixdavan.ist.spreadsheet.abstraction.formula.node.operand.location;

import at.ixdavan.ist.spreadsheet.abstraction.formula.node.FormulaTreeNode;
import at.ixdavan.ist.spreadsheet.abstraction.location.Position;
import at.ixdavan.ist.spreadsheet.abstraction.location.reference.AreaReference;

import java.util.List;

/**
 * A reference to an area.
 */
public class AreaReferenceNode extends FormulaTreeNode {
    private final AreaReference areaReference;

    public AreaReferenceNode(AreaReference areaReference) {
        super(List.of());
        this.areaReference = areaReference;
    }

    public AreaReference getAreaReference() {
        return areaReference;
    }

    @Override
    public String toFormulaString(Position basePosition) {
        return basePosition == null ? areaReference.toR1C1String() : areaReference.toA1String(basePosition);
    }
}
