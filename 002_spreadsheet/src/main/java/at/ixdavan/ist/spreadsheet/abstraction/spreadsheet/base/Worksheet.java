package at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base;

import at.ixdavan.ist.spreadsheet.abstraction.formula.Formula;
import at.ixdavan.ist.spreadsheet.abstraction.location.Coordinates;
import at.ixdavan.ist.spreadsheet.analysis.metric.MetricValueHolder;
import at.ixdavan.ist.spreadsheet.extension.worksheet.WorksheetExtension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A worksheet: its cells by their absolute coordinates, the formulas they share and the extensions
 * attached to it.
 */
public class Worksheet extends MetricValueHolder {
    private final Spreadsheet spreadsheet;
    private final String name;
    private final int index;
    /**
     * Keys compare by Coordinates.equals, which includes the absolute flags, so lookups must use
     * absolute coordinates.
     */
    private final Map<Coordinates, Cell> cells = new LinkedHashMap<>();
    private final Map<Formula, List<Cell>> formulaMap = new LinkedHashMap<>();
    private final Map<Class<? extends WorksheetExtension>, WorksheetExtension> extensions = new HashMap<>();
    /**
     * The maxima stay -1 until the first cell is added.
     */
    private int maxColumnIndex = -1;
    private int maxRowIndex = -1;

    public Worksheet(Spreadsheet spreadsheet, String name, int index) {
        this.spreadsheet = spreadsheet;
        this.name = name;
        this.index = index;
    }

    public Spreadsheet getSpreadsheet() {
        return spreadsheet;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the worksheet's 0-based place in its spreadsheet
     */
    public int getIndex() {
        return index;
    }

    public void addCell(Cell cell) {
        // A cell at coordinates already held replaces the earlier one in the cell map. The maxima
        // only grow, and blank cells count toward them.
        cells.put(cell.getCoordinates(), cell);
        maxColumnIndex = Math.max(maxColumnIndex, cell.getCoordinates().getColumn().getIndex());
        maxRowIndex = Math.max(maxRowIndex, cell.getCoordinates().getRow().getIndex());
        // Only a formula set before this call files the cell in the formula map.
        if (cell.getFormula() != null) {
            formulaMap.computeIfAbsent(cell.getFormula(), f -> new ArrayList<>()).add(cell);
        }
    }

    /**
     * @return the cell at the absolute coordinates, or null where there is none
     */
    public Cell getCell(Coordinates coordinates) {
        return cells.get(coordinates);
    }

    public Collection<Cell> getCells() {
        return cells.values();
    }

    public List<Cell> getCellsOfType(CellType cellType) {
        // Builds a new unmodifiable list in insertion order on each call.
        return cells.values().stream().filter(c -> c.getCellType() == cellType).toList();
    }

    /**
     * @return each formula of the worksheet with the cells that hold it
     */
    public Map<Formula, List<Cell>> getFormulaMap() {
        return formulaMap;
    }

    /**
     * @return the greatest column index of a cell, -1 for an empty worksheet
     */
    public int getMaxColumnIndex() {
        return maxColumnIndex;
    }

    public int getMaxRowIndex() {
        return maxRowIndex;
    }

    /**
     * @return the last column and row the viewer shows, at least A1
     */
    public Coordinates getDisplayLimitCoordinates() {
        // Clamped at 0, so an empty worksheet gives A1 rather than -1 indices.
        return Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(Math.max(maxColumnIndex, 0), Math.max(maxRowIndex, 0));
    }

    /**
     * @return true when the worksheet has no cell that is not blank
     */
    public boolean isEmpty() {
        // Also true for a worksheet with no cells at all.
        return cells.values().stream().allMatch(Cell::isBlankCell);
    }

    /**
     * @return the extension of that class, created and attached on the first request
     */
    public WorksheetExtension getExtension(Class<? extends WorksheetExtension> extensionClass) {
        WorksheetExtension extension = extensions.get(extensionClass);
        if (extension == null) {
            try {
                // The extension class needs an accessible no-argument constructor.
                extension = extensionClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create the extension " + extensionClass.getName(), e);
            }
            // Stored before attachTo, so a getExtension call for the same class during attaching
            // gets this instance instead of creating a second one. If attachTo throws, the
            // extension stays stored.
            extensions.put(extensionClass, extension);
            extension.attachTo(this);
        }
        return extension;
    }

    @Override
    public String toString() {
        return name;
    }
}
