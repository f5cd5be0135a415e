/*
 * On attachment, splits the worksheet into rectangles of adjacent cells keyed by cell type, with
 * blank cells keyed as null. Each rectangle is stored as a TypebasedGroup in an ordered set and in
 * a cell-to-group index, and getGroupOfCell answers from that index. Nothing is computed before
 * onExtensionAttached runs.
 */
package at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased;

import at.ixdavan.ist.spreadsheet.abstraction.location.AreaPosition;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.extension.worksheet.WorksheetExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.abstraction.AreapositionbackedGroup;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Partitions the worksheet's non-blank cells into rectangles of adjacent cells of one type.
 */
public class TypebasedGroupingExtension extends WorksheetExtension {
    private final Set<TypebasedGroup> groupSet = new LinkedHashSet<>();
    private final Map<Cell, TypebasedGroup> groupOfCell = new HashMap<>();

    @Override
    protected void onExtensionAttached() {
        // Blank cells get a null key rather than their CellType, so the partition never puts them
        // together with non-blank cells.
        for (AreaPosition areaPosition : AreapositionbackedGroup.partitionIntoRectangles(worksheet, cell -> cell.isBlankCell() ? null : cell.getCellType())) {
            // The group's type is read from the rectangle's first cell, since its cells share the
            // partition key.
            TypebasedGroup group = new TypebasedGroup(areaPosition, areaPosition.getFirstCell().getCellType());
            groupSet.add(group);
            group.getCells().forEach(cell -> groupOfCell.put(cell, group));
        }
    }

    public Set<TypebasedGroup> getGroupSet() {
        return groupSet;
    }

    /**
     * @return the group of the cell, null for a blank cell
     */
    public TypebasedGroup getGroupOfCell(Cell cell) {
        return groupOfCell.get(cell);
    }
}
