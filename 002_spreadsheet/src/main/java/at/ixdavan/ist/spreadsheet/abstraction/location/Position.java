package at.ixdavan.ist.spreadsheet.abstraction.location;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;

import java.util.Objects;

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

    /**
     * @return the cell at this position, or null where the worksheet has none
     */
    public Cell getCell() {
        return worksheet.getCell(coordinates);
    }

    public String toA1DebugString() {
        return coordinates.toA1DebugString();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Position other && worksheet == other.worksheet && coordinates.equals(other.coordinates);
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(worksheet), coordinates);
    }

    @Override
    public String toString() {
        return worksheet.getName() + "!" + toA1DebugString();
    }
}
