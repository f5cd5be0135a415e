/*
 * On attachment, finds the regions of non-blank cells connected through shared edges by a
 * breadth-first search. Each region's bounding rectangle is recorded as a block, and every cell of
 * the region is mapped to it. A cell's column header is the cell in its block's first row in the
 * same column. Its row header is the cell in the block's first column in the same row. Either one
 * is kept only if it is a string cell other than the cell itself.
 */
package at.ixdavan.ist.spreadsheet.extension.worksheet.headerassignation;

import at.ixdavan.ist.spreadsheet.abstraction.location.Area;
import at.ixdavan.ist.spreadsheet.abstraction.location.AreaPosition;
import at.ixdavan.ist.spreadsheet.abstraction.location.Coordinates;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.CellType;
import at.ixdavan.ist.spreadsheet.extension.worksheet.WorksheetExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.abstraction.AreapositionbackedGroup;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The worksheet's blocks, the rectangles around connected non-blank cells (neighbours by edge),
 * and the headers of a cell: the string cells heading its block's column and row.
 */
public class HeaderExtension extends WorksheetExtension {
    private final Set<AreapositionbackedGroup> blocks = new LinkedHashSet<>();
    /**
     * Only cells of a region get an entry, so blank cells, even inside a block's rectangle, map to
     * nothing and both header lookups return null for them.
     */
    private final Map<Cell, AreapositionbackedGroup> blockOfCell = new HashMap<>();

    @Override
    protected void onExtensionAttached() {
        Set<Cell> visited = new HashSet<>();
        for (Cell start : worksheet.getCells()) {
            // visited.add both tests and marks the cell. A start already reached by an earlier
            // search is skipped, so each non-blank cell ends up in exactly one block.
            if (start.isBlankCell() || !visited.add(start)) {
                continue;
            }
            // The bounding area begins as the start cell alone and grows by each cell taken off
            // the queue.
            Area area = new Area(start.getCoordinates());
            Set<Cell> component = new LinkedHashSet<>();
            Deque<Cell> queue = new ArrayDeque<>(List.of(start));
            while (!queue.isEmpty()) {
                Cell cell = queue.poll();
                component.add(cell);
                area.combine(new Area(cell.getCoordinates()));
                int column = cell.getCoordinates().getColumn().getIndex();
                int row = cell.getCoordinates().getRow().getIndex();
                // Offsets are (column, row) for up, right, down and left. Diagonal neighbours are
                // not followed, so two cells touching only at a corner form separate blocks.
                for (int[] step : new int[][]{{0, -1}, {1, 0}, {0, 1}, {-1, 0}}) {
                    Cell neighbour = worksheet.getCell(Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(column + step[0], row + step[1]));
                    // A cell is marked when queued, not when polled, so a cell next to two region
                    // cells is queued only once.
                    if (neighbour != null && !neighbour.isBlankCell() && visited.add(neighbour)) {
                        queue.add(neighbour);
                    }
                }
            }
            // Example: non-blank cells at (0,0), (1,0) and (1,1) give one block spanning (0,0) to
            // (1,1), which also takes in the blank place (0,1).
            AreapositionbackedGroup block = new AreapositionbackedGroup(new AreaPosition(worksheet, area));
            blocks.add(block);
            component.forEach(cell -> blockOfCell.put(cell, block));
        }
    }

    public Set<AreapositionbackedGroup> getBlocks() {
        return blocks;
    }

    /**
     * @return the string cell in the block's first row above the cell, null where there is none
     */
    public Cell getColumnHeaderOfCell(Cell cell) {
        AreapositionbackedGroup block = blockOfCell.get(cell);
        if (block == null) {
            return null;
        }
        // Example: a cell in column 3 of a block whose rectangle starts at row 2 is given the cell
        // at column 3, row 2 as its candidate.
        return header(cell, Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(cell.getCoordinates().getColumn().getIndex(),
                block.getAreaPosition().getArea().getStartCoordinates().getRow().getIndex()));
    }

    /**
     * @return the string cell in the block's first column left of the cell, null where there is
     * none
     */
    public Cell getRowHeaderOfCell(Cell cell) {
        AreapositionbackedGroup block = blockOfCell.get(cell);
        if (block == null) {
            return null;
        }
        return header(cell, Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(block.getAreaPosition().getArea().getStartCoordinates().getColumn().getIndex(),
                cell.getCoordinates().getRow().getIndex()));
    }

    private Cell header(Cell cell, Coordinates headerCoordinates) {
        Cell header = worksheet.getCell(headerCoordinates);
        // A cell in the block's first row or column is its own candidate and is rejected by the
        // identity check. An absent or non-string candidate also gives null.
        return header != null && header != cell && header.getCellType() == CellType.STRING ? header : null;
    }
}
