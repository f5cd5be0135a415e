/*
 * Swaps in a fixed target worksheet through the getTargetWorksheet and worksheetPrefix hooks of
 * Reference. processTargetPosition therefore resolves the coordinates against the formula's cell
 * but lands on the named worksheet.
 */
package at.ixdavan.ist.spreadsheet.abstraction.location.reference;

import at.ixdavan.ist.spreadsheet.abstraction.location.Coordinates;
import at.ixdavan.ist.spreadsheet.abstraction.location.Position;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;

/**
 * A reference to a cell of a named worksheet.
 */
public class InterWorksheetReference extends Reference {
    private final Worksheet targetWorksheet;

    public InterWorksheetReference(Worksheet targetWorksheet, Coordinates targetCoordinates) {
        super(targetCoordinates);
        this.targetWorksheet = targetWorksheet;
    }

    @Override
    public boolean isIntraWorksheetReference() {
        return false;
    }

    /**
     * @return the target worksheet with the coordinates as written, relative ones unresolved
     */
    public Position getTargetPosition() {
        // Shares targetCoordinates with this reference instead of copying them, so moving the
        // returned position's coordinates moves the reference too.
        return new Position(targetWorksheet, targetCoordinates);
    }

    @Override
    protected Worksheet getTargetWorksheet(Position basePosition) {
        return targetWorksheet;
    }

    @Override
    protected String worksheetPrefix() {
        return "'" + targetWorksheet.getName() + "'!";
    }
}
