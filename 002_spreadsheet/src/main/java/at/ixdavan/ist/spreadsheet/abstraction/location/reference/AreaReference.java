package at.ixdavan.ist.spreadsheet.abstraction.location.reference;

import at.ixdavan.ist.spreadsheet.abstraction.location.Area;
import at.ixdavan.ist.spreadsheet.abstraction.location.AreaPosition;
import at.ixdavan.ist.spreadsheet.abstraction.location.Position;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;

/**
 * A reference to an area of the worksheet of the formula that holds it; its corners may be
 * relative to the formula's cell.
 */
public class AreaReference {
    protected final Area targetArea;

    public AreaReference(Area targetArea) {
        this.targetArea = targetArea;
    }

    /**
     * Overridden by the inter-worksheet subclass; isInterWorksheetReference follows from this.
     */
    public boolean isIntraWorksheetReference() {
        return true;
    }

    public boolean isInterWorksheetReference() {
        return !isIntraWorksheetReference();
    }

    /**
     * @return the area referred to from a formula at basePosition, reaching at most the target
     * worksheet's used range
     */
    public AreaPosition processTargetAreaPosition(Position basePosition) {
        Worksheet worksheet = getTargetWorksheet(basePosition);
        // Both corners are resolved against the formula cell first, so the area holds absolute
        // indices before it is cut down.
        Area area = new Area(targetArea.getStartCoordinates().resolve(basePosition.getCoordinates()), targetArea.getEndCoordinates().resolve(basePosition.getCoordinates()));
        // An empty worksheet reports -1 as its greatest index. Clamping to 0 keeps the limits at
        // A1.
        area.truncateToWorksheetMaximumIndices(Math.max(worksheet.getMaxColumnIndex(), 0), Math.max(worksheet.getMaxRowIndex(), 0));
        return new AreaPosition(worksheet, area);
    }

    /**
     * An intra-worksheet reference always targets the formula's own worksheet.
     */
    protected Worksheet getTargetWorksheet(Position basePosition) {
        return basePosition.getWorksheet();
    }

    /**
     * Needs no base position: relative corners stay offsets, so copies of one formula give the
     * same text.
     */
    public String toR1C1String() {
        return worksheetPrefix() + targetArea.toR1C1FormulaString();
    }

    /**
     * @return the reference in A1 notation as written in a formula at basePosition
     */
    public String toA1String(Position basePosition) {
        return worksheetPrefix() + targetArea.toA1FormulaString(basePosition);
    }

    protected String worksheetPrefix() {
        return "";
    }

    @Override
    public String toString() {
        return toR1C1String();
    }
}
