/*
 * Pairs a rectangle, which the superclass handles, with the one Formula that its cells share.
 * ReferencebasedGroupingExtension reads this formula's references and resolves them from each cell
 * of the rectangle.
 */
package at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased;

import at.ixdavan.ist.spreadsheet.abstraction.formula.Formula;
import at.ixdavan.ist.spreadsheet.abstraction.location.AreaPosition;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.abstraction.AreapositionbackedGroup;

/**
 * A rectangle of adjacent cells that hold one formula.
 */
public class PartitionedFormulaGroup extends AreapositionbackedGroup {
    private final Formula formula;

    public PartitionedFormulaGroup(AreaPosition areaPosition, Formula formula) {
        super(areaPosition);
        this.formula = formula;
    }

    public Formula getFormula() {
        return formula;
    }
}
