package at.ixdavan.ist.spreadsheet.abstraction.location.reference;

import at.ixdavan.ist.spreadsheet.abstraction.location.Coordinates;
import at.ixdavan.ist.spreadsheet.abstraction.location.Position;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;

/**
 * A reference to one cell of the worksheet of the formula that holds it; its coordinates may be
 * relative to the formula's cell.
 */
public class Reference {
    protected final Coordinates targetCoordinates;

    public Reference(Coordinates targetCoordinates) {
        this.targetCoordinates = targetCoordinates;
    }

    /**
     * Overridden by InterWorksheetReference; isInterWorksheetReference follows from this.
     */
    public boolean isIntraWorksheetReference() {
        return true;
    }

    public boolean isInterWorksheetReference() {
        return !isIntraWorksheetReference();
    }

    /**
     * @return the position referred to from a formula at basePosition
     */
    public Position processTargetPosition(Position basePosition) {
        // The coordinates come back absolute, so they can key Worksheet.getCell on the target
        // worksheet.
        return new Position(getTargetWorksheet(basePosition), targetCoordinates.resolve(basePosition.getCoordinates()));
    }

    protected Worksheet getTargetWorksheet(Position basePosition) {
        return basePosition.getWorksheet();
    }

    /**
     * Needs no base position, so a formula copied across cells keeps the same R1C1 text.
     */
    public String toR1C1String() {
        return worksheetPrefix() + targetCoordinates.toR1C1FormulaString();
    }

    /**
     * @return the reference in A1 notation as written in a formula at basePosition
     */
    public String toA1String(Position basePosition) {
        return worksheetPrefix() + targetCoordinates.toA1FormulaString(basePosition);
    }

    protected String worksheetPrefix() {
        return "";
    }

    @Override
    public String toString() {
        // Uses R1C1 because toString has no base position to resolve A1 against.
        return toR1C1String();
    }
}
