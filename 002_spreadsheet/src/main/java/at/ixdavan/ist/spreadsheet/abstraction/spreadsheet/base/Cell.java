package at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base;

import at.ixdavan.ist.spreadsheet.abstraction.formula.Formula;
import at.ixdavan.ist.spreadsheet.abstraction.location.Coordinates;
import at.ixdavan.ist.spreadsheet.abstraction.location.Position;
import at.ixdavan.ist.spreadsheet.analysis.metric.MetricValueHolder;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A cell: its type, its value (a Double, String or Boolean, an error's text, or a formula's last
 * result), its formula and comment, and the cells it references and that reference it.
 */
public class Cell extends MetricValueHolder {
    private final Worksheet worksheet;
    private final Coordinates coordinates;
    private final CellType cellType;
    private final Object value;
    private Formula formula;
    private String comment;
    /**
     * Sets record a referenced cell once however often it is added, and keep the order of adding.
     */
    private final Set<Cell> references = new LinkedHashSet<>();
    private final Set<Cell> incomingReferences = new LinkedHashSet<>();

    public Cell(Worksheet worksheet, Coordinates coordinates, CellType cellType, Object value) {
        this.worksheet = worksheet;
        this.coordinates = coordinates;
        this.cellType = cellType;
        this.value = value;
    }

    public Worksheet getWorksheet() {
        return worksheet;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    /**
     * Builds a new Position on each call, but it shares this cell's Coordinates.
     */
    public Position getPosition() {
        return new Position(worksheet, coordinates);
    }

    public CellType getCellType() {
        return cellType;
    }

    public Object getValue() {
        return value;
    }

    /**
     * @return the value of a numeric cell, or of a formula whose last result is a number; 0
     * otherwise
     */
    public double getNumericCellValue() {
        // Strings, Booleans and blank cells, whose value is null, all give 0.
        return value instanceof Number number ? number.doubleValue() : 0;
    }

    public boolean isFormulaCell() {
        return cellType == CellType.FORMULA;
    }

    public boolean isBlankCell() {
        return cellType == CellType.BLANK;
    }

    /**
     * @return the formula shared by the worksheet's cells holding it, null for other cells
     */
    public Formula getFormula() {
        return formula;
    }

    /**
     * Set this before the cell is added to its worksheet: Worksheet.addCell files the cell under
     * its formula only then.
     */
    public void setFormula(Formula formula) {
        this.formula = formula;
    }

    /**
     * @return the text of the cell's comment, null for none
     */
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * @return the cells the formula references, those within its areas included
     */
    public Set<Cell> getReferences() {
        return references;
    }

    /**
     * @return the formula cells that reference this cell
     */
    public Set<Cell> getIncomingReferences() {
        return incomingReferences;
    }

    /**
     * Keeps both directions in step: this cell lists the target, and the target lists this cell as
     * incoming. A self-reference puts the cell in both of its own sets.
     */
    public void addReference(Cell referencedCell) {
        references.add(referencedCell);
        referencedCell.incomingReferences.add(this);
    }

    @Override
    public String toString() {
        // A formula is shown in preference to the value.
        return getPosition() + (formula != null ? " " + formula : value != null ? " " + value : "");
    }
}
