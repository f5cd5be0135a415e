package at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.abstraction;

import at.ixdavan.ist.spreadsheet.abstraction.location.Area;
import at.ixdavan.ist.spreadsheet.abstraction.location.AreaPosition;
import at.ixdavan.ist.spreadsheet.abstraction.location.Coordinates;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.MetricValueHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

/**
 * A group of the cells within a rectangle of a worksheet, with the metric values of the group.
 */
public class AreapositionbackedGroup extends MetricValueHolder {
    private final AreaPosition areaPosition;

    public AreapositionbackedGroup(AreaPosition areaPosition) {
        this.areaPosition = areaPosition;
    }

    public AreaPosition getAreaPosition() {
        return areaPosition;
    }

    public Worksheet getWorksheet() {
        return areaPosition.getWorksheet();
    }

    public List<Cell> getCells() {
        return areaPosition.getCells();
    }

    /**
     * Splits the cells with a key into rectangles of adjacent cells of one key: from each cell not
     * yet grouped, row by row, the rectangle reaches down as far as the column keeps the key, then
     * right as far as each next column segment does.
     *
     * @param key a cell's key, null for cells that belong to no rectangle
     */
    public static List<AreaPosition> partitionIntoRectangles(Worksheet worksheet, Function<Cell, Object> key) {
        List<AreaPosition> rectangles = new ArrayList<>();
        Set<Coordinates> grouped = new HashSet<>();
        // Row-major scan, so each rectangle starts at its top-left cell.
        for (int row = 0; row <= worksheet.getMaxRowIndex(); row++) {
            for (int column = 0; column <= worksheet.getMaxColumnIndex(); column++) {
                Object startKey = keyAt(worksheet, key, column, row);
                // Missing cells and null keys are never grouped; cells already covered do not
                // start a rectangle.
                if (startKey == null || grouped.contains(Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(column, row))) {
                    continue;
                }
                int endRow = row;
                // Grows down first, then widens only while a whole column of the span matches.
                // With key X at A1:A3 and B1:B2, A1 gives A1:A3, since B3 lacks X, and B1 then
                // gives B1:B2.
                while (fits(worksheet, key, grouped, startKey, column, row, endRow + 1)) {
                    endRow++;
                }
                int endColumn = column;
                while (fits(worksheet, key, grouped, startKey, endColumn + 1, row, endRow)) {
                    endColumn++;
                }
                Area area = new Area(Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(column, row), Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(endColumn, endRow));
                // Marking every covered position keeps later rectangles from overlapping this one.
                grouped.addAll(area.getCoordinatesWithinArea());
                rectangles.add(new AreaPosition(worksheet, area));
            }
        }
        return rectangles;
    }

    private static Object keyAt(Worksheet worksheet, Function<Cell, Object> key, int column, int row) {
        Cell cell = worksheet.getCell(Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(column, row));
        return cell == null ? null : key.apply(cell);
    }

    /**
     * @return whether the cells of the column from startRow to endRow all have the key and are not
     * grouped yet
     */
    private static boolean fits(Worksheet worksheet, Function<Cell, Object> key, Set<Coordinates> grouped, Object startKey, int column, int startRow, int endRow) {
        for (int row = startRow; row <= endRow; row++) {
            // Objects.equals compares keys by equals, null included; a grouped cell stops the span
            // so rectangles stay disjoint.
            if (!Objects.equals(startKey, keyAt(worksheet, key, column, row)) || grouped.contains(Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(column, row))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + areaPosition;
    }
}
