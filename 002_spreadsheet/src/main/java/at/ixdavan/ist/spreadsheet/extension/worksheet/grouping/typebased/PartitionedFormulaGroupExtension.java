/*
 * Splits the worksheet into rectangles of adjacent cells by the key function Cell::getFormula.
 * Each rectangle becomes a PartitionedFormulaGroup that carries the formula of its first cell. The
 * groups are kept in an ordered set and in an index from cell to group. Both are filled only in
 * onExtensionAttached, so lookups find nothing before the extension is attached.
 * getReferencedGroups follows every reference of every group cell to formula cells, and finds
 * their groups through the extension of the worksheet each referenced cell lives on.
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
 * Partitions the worksheet's formula cells into rectangles of adjacent cells sharing one formula.
 */
public class PartitionedFormulaGroupExtension extends WorksheetExtension {
    /**
     * Groups stay in the order the partition returned them. This is the order
     * BackgroundIndicationSets hands out palette colours in.
     */
    private final Set<PartitionedFormulaGroup> groupSet = new LinkedHashSet<>();
    /**
     * Only cells inside a partitioned rectangle get an entry, so getGroupOfCell returns null for
     * every other cell.
     */
    private final Map<Cell, PartitionedFormulaGroup> groupOfCell = new HashMap<>();

    @Override
    protected void onExtensionAttached() {
        for (AreaPosition areaPosition : AreapositionbackedGroup.partitionIntoRectangles(worksheet, Cell::getFormula)) {
            // The group's formula is read from the first cell only, on the basis that the
            // partition put together cells with the same key.
            PartitionedFormulaGroup group = new PartitionedFormulaGroup(areaPosition, areaPosition.getFirstCell().getFormula());
            groupSet.add(group);
            group.getCells().forEach(cell -> groupOfCell.put(cell, group));
        }
    }

    public Set<PartitionedFormulaGroup> getGroupSet() {
        return groupSet;
    }

    /**
     * @return the group of the cell, null for a cell that holds no formula
     */
    public PartitionedFormulaGroup getGroupOfCell(Cell cell) {
        return groupOfCell.get(cell);
    }

    /**
     * @return the other formula groups, of any worksheet, holding cells that the group's cells
     * reference
     */
    public Set<PartitionedFormulaGroup> getReferencedGroups(PartitionedFormulaGroup group) {
        Set<PartitionedFormulaGroup> referencedGroups = new LinkedHashSet<>();
        for (Cell cell : group.getCells()) {
            for (Cell referencedCell : cell.getReferences()) {
                if (referencedCell.isFormulaCell()) {
                    // The referenced cell may lie on another worksheet, so its group is looked up
                    // through that worksheet's own extension. The cast relies on that worksheet
                    // carrying a PartitionedFormulaGroupExtension.
                    PartitionedFormulaGroupExtension extension = (PartitionedFormulaGroupExtension) referencedCell.getWorksheet().getExtension(PartitionedFormulaGroupExtension.class);
                    referencedGroups.add(extension.getGroupOfCell(referencedCell));
                }
            }
        }
        // References between cells of the same group add the group itself, and removing it leaves
        // only the other groups.
        referencedGroups.remove(group);
        return referencedGroups;
    }

    public boolean hasReferencedGroups(PartitionedFormulaGroup group) {
        // Builds the whole set just to test whether it is empty.
        return !getReferencedGroups(group).isEmpty();
    }
}
