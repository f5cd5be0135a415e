package at.ixdavan.ist.spreadsheet.abstraction.location;

import at.ixdavan.ist.spreadsheet.util.CoordinateLabelConverter;

/**
 * A column and a row coordinate; each is copied on construction.
 */
public class Coordinates {
    private Coordinate column;
    private Coordinate row;

    /**
     * The copies mean later changes to the caller's Coordinate objects leave these coordinates
     * unchanged.
     */
    public Coordinates(Coordinate column, Coordinate row) {
        this.column = new Coordinate(column);
        this.row = new Coordinate(row);
    }

    public Coordinates(Coordinates coordinates) {
        this(coordinates.column, coordinates.row);
    }

    public static Coordinates initializeAbsoluteCoordinatesFrom0BasedIndices(int columnIndex, int rowIndex) {
        return new Coordinates(new Coordinate(columnIndex, true), new Coordinate(rowIndex, true));
    }

    /**
     * Returns the held object, not a copy: changing it changes these coordinates.
     */
    public Coordinate getColumn() {
        return column;
    }

    public Coordinate getRow() {
        return row;
    }

    public void setColumn(Coordinate column) {
        this.column = new Coordinate(column);
    }

    /**
     * Keeps the absolute flag and changes only the index.
     */
    public void setColumn(int index) {
        column.setIndex(index);
    }

    public void setRow(Coordinate row) {
        this.row = new Coordinate(row);
    }

    public void setRow(int index) {
        row.setIndex(index);
    }

    /**
     * @return the absolute coordinates these stand for, seen from baseCoordinates
     */
    public Coordinates resolve(Coordinates baseCoordinates) {
        // The result is always absolute. For example, against base C5 (2,4), a relative column -1
        // with an absolute row 0 gives (1,0), which is B1.
        return initializeAbsoluteCoordinatesFrom0BasedIndices(column.resolve(baseCoordinates.column.getIndex()), row.resolve(baseCoordinates.row.getIndex()));
    }

    /**
     * Both axes must satisfy the comparison, so for some pairs neither this nor isSmallerOrEqual
     * holds.
     */
    public boolean isGreaterOrEqual(Coordinates coordinates) {
        return column.isGreaterOrEqual(coordinates.column) && row.isGreaterOrEqual(coordinates.row);
    }

    public boolean isSmallerOrEqual(Coordinates coordinates) {
        return column.isSmallerOrEqual(coordinates.column) && row.isSmallerOrEqual(coordinates.row);
    }

    /**
     * True when these coordinates lie directly above the given ones.
     */
    public boolean isTopNeighbour(Coordinates coordinates) {
        // Compares raw indices. For example, B2 is the top neighbour of B3.
        return column.getIndex() == coordinates.column.getIndex() && row.isSmallerByOne(coordinates.row);
    }

    public boolean isBottomNeighbour(Coordinates coordinates) {
        return column.getIndex() == coordinates.column.getIndex() && row.isGreaterByOne(coordinates.row);
    }

    public boolean isLeftNeighbour(Coordinates coordinates) {
        return row.getIndex() == coordinates.row.getIndex() && column.isSmallerByOne(coordinates.column);
    }

    public boolean isRightNeighbour(Coordinates coordinates) {
        return row.getIndex() == coordinates.row.getIndex() && column.isGreaterByOne(coordinates.column);
    }

    /**
     * Also copies the absolute flags.
     */
    public void moveTo(Coordinates coordinates) {
        column.moveTo(coordinates.column);
        row.moveTo(coordinates.row);
    }

    /**
     * Moves both coordinates whatever their flags, by the transition's raw indices; the
     * transition's own flags are ignored.
     */
    public void moveBy(Coordinates transition) {
        column.moveBy(transition.column.getIndex());
        row.moveBy(transition.row.getIndex());
    }

    /**
     * Moves only the relative coordinates, as copying a formula moves its relative references.
     */
    public void move(Coordinates transition) {
        if (!column.isAbsolute()) {
            column.moveBy(transition.column.getIndex());
        }
        if (!row.isAbsolute()) {
            row.moveBy(transition.row.getIndex());
        }
    }

    /**
     * @return the relative distance from the given coordinates to these
     */
    public Coordinates minus(Coordinates coordinates) {
        // Both results are relative offsets whatever the operands' flags. For example, C5 minus A2
        // gives column 2 and row 3, written R[3]C[2].
        return new Coordinates(new Coordinate(column.getIndex() - coordinates.column.getIndex(), false), new Coordinate(row.getIndex() - coordinates.row.getIndex(), false));
    }

    /**
     * Relative offsets may be negative; only absolute indices must be non-negative. No upper bound
     * is checked.
     */
    public boolean areValidCoordinates() {
        return (!column.isAbsolute() || column.getIndex() >= 0) && (!row.isAbsolute() || row.getIndex() >= 0);
    }

    /**
     * A1 notation resolved against the base position, '$' marking absolute parts, e.g. $B3.
     */
    public String toA1FormulaString(Position basePosition) {
        Coordinates resolved = resolve(basePosition.getCoordinates());
        // The '$' goes before the part it marks, and the row is printed 1-based. For example, at
        // base D5, a column of relative -1 with an absolute row 2 gives C$3.
        return (column.isAbsolute() ? "$" : "") + CoordinateLabelConverter.indexToLabel(resolved.column.getIndex())
                + (row.isAbsolute() ? "$" : "") + (resolved.row.getIndex() + 1);
    }

    /**
     * R1C1 notation: R2C3 for absolute coordinates, R[-1]C[2] for relative ones, R or C for a
     * relative offset of zero.
     */
    public String toR1C1FormulaString() {
        return "R" + toR1C1Part(row) + "C" + toR1C1Part(column);
    }

    private static String toR1C1Part(Coordinate coordinate) {
        if (coordinate.isAbsolute()) {
            // R1C1 absolute indices are 1-based, so index 1 prints as 2.
            return String.valueOf(coordinate.getIndex() + 1);
        }
        // An offset of zero leaves a bare R or C, meaning the base's own row or column.
        return coordinate.getIndex() == 0 ? "" : "[" + coordinate.getIndex() + "]";
    }

    /**
     * The plain A1 label of absolute coordinates, e.g. B3; relative coordinates give their R1C1
     * form.
     */
    public String toA1DebugString() {
        // Both parts must be absolute to give an A1 label. Mixed coordinates, such as an absolute
        // row 1 with a relative column 1, print as R2C[1].
        if (!column.isAbsolute() || !row.isAbsolute()) {
            return toR1C1FormulaString();
        }
        return CoordinateLabelConverter.indexToLabel(column.getIndex()) + (row.getIndex() + 1);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Coordinates other && column.equals(other.column) && row.equals(other.row);
    }

    @Override
    public int hashCode() {
        // Agrees with equals, since both use the column and row with their flags.
        return 31 * column.hashCode() + row.hashCode();
    }

    @Override
    public String toString() {
        return toA1DebugString();
    }
}
