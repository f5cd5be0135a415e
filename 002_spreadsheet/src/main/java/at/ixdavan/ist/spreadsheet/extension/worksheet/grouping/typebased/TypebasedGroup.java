/*
 * A rectangle from the type-based partition, carrying the CellType that its creator passes in.
 */
package at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased;

import at.ixdavan.ist.spreadsheet.abstraction.location.AreaPosition;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.CellType;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.abstraction.AreapositionbackedGroup;

/**
 * A rectangle of adjacent cells of one type.
 */
public class TypebasedGroup extends AreapositionbackedGroup {
    /**
     * Set once at construction. TypebasedGroupingExtension passes the type of the rectangle's
     * first cell.
     */
    private final CellType cellType;

    public TypebasedGroup(AreaPosition areaPosition, CellType cellType) {
        super(areaPosition);
        this.cellType = cellType;
    }

    public CellType getCellType() {
        return cellType;
    }
}
