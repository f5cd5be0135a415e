/*
 * Pairs a worksheet with an area on it and looks cells up through that worksheet. It can return
 * the cell at the area's start coordinates, or every cell along the area's coordinate order.
 */
package at.ixdavan.ist.spreadsheet.abstraction.location;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;

import java.util.List;
import java.util.Objects;

/**
 * An area on a worksheet.
 */
public class AreaPosition {
    private final Worksheet worksheet;
    private final Area area;

    public AreaPosition(Worksheet worksheet, Area area) {
        this.worksheet = worksheet;
        this.area = area;
    }

    public Worksheet getWorksheet() {
        return worksheet;
    }

    public Area getArea() {
        return area;
    }

    public Cell getFirstCell() {
        return worksheet.getCell(area.getStartCoordinates());
    }

    /**
     * @return the worksheet's cells within the area, column by column
     */
    public List<Cell> getCells() {
        // Coordinates for which the worksheet returns null are dropped, so the list can be shorter
        // than the area. getFirstCell passes on whatever getCell returns.
        return area.getCoordinatesInOrder().stream().map(worksheet::getCell).filter(Objects::nonNull).toList();
    }

    @Override
    public String toString() {
        // Gives the sheet name, "!", and the area's A1 debug string.
        return worksheet.getName() + "!" + area.toA1DebugString();
    }
}
