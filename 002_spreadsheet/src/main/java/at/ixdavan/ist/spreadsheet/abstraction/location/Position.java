/*
 * Pairs a worksheet with coordinates, storing the given Coordinates object itself, so later
 * changes to it show through. toString puts the worksheet name before '!', e.g. Sheet1!B3.
 */
package at.ixdavan.ist.spreadsheet.abstraction.location;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;

/**
 * Coordinates on a worksheet.
 */
public class Position {
    private final Worksheet worksheet;
    private final Coordinates coordinates;

    public Position(Worksheet worksheet, Coordinates coordinates) {
        this.worksheet = worksheet;
        this.coordinates = coordinates;
    }

    public Worksheet getWorksheet() {
        return worksheet;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public String toA1DebugString() {
        return coordinates.toA1DebugString();
    }

    @Override
    public String toString() {
        // Needs a non-null worksheet, since its name is read.
        return worksheet.getName() + "!" + toA1DebugString();
    }
}
