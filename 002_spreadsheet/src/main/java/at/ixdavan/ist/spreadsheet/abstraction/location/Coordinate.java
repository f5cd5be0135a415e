/*
 * Holds one mutable index with an absolute flag. resolve turns a relative offset into an absolute
 * index by adding a base index. The comparison and distance methods look only at the index and
 * ignore the flag.
 */
package at.ixdavan.ist.spreadsheet.abstraction.location;

/**
 * One column or row index, 0-based. An absolute coordinate names its index; a relative one is an
 * offset from the position it is resolved against, as in R1C1 notation.
 */
public class Coordinate {
    private int index;
    private boolean absolute;

    public Coordinate(int index, boolean absolute) {
        this.index = index;
        this.absolute = absolute;
    }

    public Coordinate(Coordinate coordinate) {
        this(coordinate.index, coordinate.absolute);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isAbsolute() {
        return absolute;
    }

    /**
     * @return the absolute index this coordinate stands for, seen from baseIndex
     */
    public int resolve(int baseIndex) {
        // Example: a relative -1 resolved from base 4 gives 3, while an absolute 7 gives 7 from
        // any base.
        return absolute ? index : baseIndex + index;
    }

    public void moveBy(int distance) {
        index += distance;
    }

    public void moveTo(Coordinate coordinate) {
        // Copies the flag as well, so a relative coordinate can become absolute here.
        index = coordinate.index;
        absolute = coordinate.absolute;
    }

    public int calculateDistance(Coordinate coordinate) {
        return Math.abs(index - coordinate.index);
    }

    public boolean isSmaller(Coordinate coordinate) {
        return index < coordinate.index;
    }

    public boolean isGreater(Coordinate coordinate) {
        return index > coordinate.index;
    }

    public boolean isSmallerOrEqual(Coordinate coordinate) {
        return index <= coordinate.index;
    }

    public boolean isGreaterOrEqual(Coordinate coordinate) {
        return index >= coordinate.index;
    }

    public boolean isSmallerByOne(Coordinate coordinate) {
        // True when this index is exactly one less, e.g. 2 against 3.
        return index + 1 == coordinate.index;
    }

    public boolean isGreaterByOne(Coordinate coordinate) {
        return index - 1 == coordinate.index;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and the hash use both fields, so absolute 3 and relative 3 are different map
        // keys.
        return obj instanceof Coordinate other && index == other.index && absolute == other.absolute;
    }

    @Override
    public int hashCode() {
        return 31 * index + (absolute ? 1 : 0);
    }

    @Override
    public String toString() {
        // Relative offsets print in brackets, e.g. [-1], and absolute ones as the bare index.
        return absolute ? String.valueOf(index) : "[" + index + "]";
    }
}
