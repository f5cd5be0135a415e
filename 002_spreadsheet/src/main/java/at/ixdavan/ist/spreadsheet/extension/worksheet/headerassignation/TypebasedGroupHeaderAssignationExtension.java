/*
 * Computes a type-based group's header coordinates on each call from the group's rectangle;
 * attaching prepares nothing. For each column of the group it walks upward from the row above the
 * rectangle. For each row it walks leftward from the column before the rectangle. A walk stops at
 * the first non-blank cell and keeps that cell only if it is a string cell.
 */
package at.ixdavan.ist.spreadsheet.extension.worksheet.headerassignation;

import at.ixdavan.ist.spreadsheet.abstraction.location.Area;
import at.ixdavan.ist.spreadsheet.abstraction.location.Coordinates;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.CellType;
import at.ixdavan.ist.spreadsheet.extension.worksheet.WorksheetExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.TypebasedGroup;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Assigns headers to type-based groups: for each column of a group the first non-blank cell above
 * it, and for each row the first non-blank cell left of it, where that cell is a string.
 */
public class TypebasedGroupHeaderAssignationExtension extends WorksheetExtension {
    /**
     * Nothing to precompute, since headers are derived per call from the worksheet's current
     * cells.
     */
    @Override
    protected void onExtensionAttached() {
    }

    public Set<Coordinates> getHeaderCoordinatesOfGroup(TypebasedGroup group) {
        Set<Coordinates> headers = new LinkedHashSet<>();
        Area area = group.getAreaPosition().getArea();
        int startColumn = area.getStartCoordinates().getColumn().getIndex();
        int startRow = area.getStartCoordinates().getRow().getIndex();
        for (int column = startColumn; column <= area.getEndCoordinates().getColumn().getIndex(); column++) {
            // Example: a group spanning rows 3 to 5 checks each of its columns from row 2 up to
            // row 0.
            addHeader(headers, column, startRow - 1, 0, -1);
        }
        for (int row = startRow; row <= area.getEndCoordinates().getRow().getIndex(); row++) {
            addHeader(headers, startColumn - 1, row, -1, 0);
        }
        return headers;
    }

    private void addHeader(Set<Coordinates> headers, int column, int row, int columnStep, int rowStep) {
        // The walk ends at index 0. A group touching the top row or left column starts at -1 and
        // gets no header in that direction.
        for (; column >= 0 && row >= 0; column += columnStep, row += rowStep) {
            Cell cell = worksheet.getCell(Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(column, row));
            if (cell != null && !cell.isBlankCell()) {
                if (cell.getCellType() == CellType.STRING) {
                    headers.add(cell.getCoordinates());
                }
                // Any non-blank cell ends the walk, so a number just above a group hides a string
                // further up.
                return;
            }
        }
    }
}
