/*
 * Overrides the worksheet hooks of AreaReference, so resolving lands on a fixed target worksheet
 * rather than the formula's, and both string forms gain a quoted sheet prefix.
 */
package at.ixdavan.ist.spreadsheet.abstraction.location.reference;

import at.ixdavan.ist.spreadsheet.abstraction.location.Area;
import at.ixdavan.ist.spreadsheet.abstraction.location.AreaPosition;
import at.ixdavan.ist.spreadsheet.abstraction.location.Position;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;

/**
 * A reference to an area of a named worksheet.
 */
public class InterWorksheetAreaReference extends AreaReference {
    private final Worksheet targetWorksheet;

    public InterWorksheetAreaReference(Worksheet targetWorksheet, Area targetArea) {
        super(targetArea);
        this.targetWorksheet = targetWorksheet;
    }

    @Override
    public boolean isIntraWorksheetReference() {
        return false;
    }

    /**
     * @return the target worksheet with the area as written, relative corners unresolved
     */
    public AreaPosition getTargetAreaPosition() {
        // Skips the resolution and truncation that processTargetAreaPosition applies, so relative
        // corners stay offsets.
        return new AreaPosition(targetWorksheet, targetArea);
    }

    @Override
    protected Worksheet getTargetWorksheet(Position basePosition) {
        return targetWorksheet;
    }

    @Override
    protected String worksheetPrefix() {
        // Example: a worksheet named Data gives 'Data'!, quoted even without spaces.
        return "'" + targetWorksheet.getName() + "'!";
    }
}
