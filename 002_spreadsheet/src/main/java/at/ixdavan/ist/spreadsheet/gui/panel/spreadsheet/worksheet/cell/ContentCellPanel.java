/*
 * Shows one worksheet cell in the grid, with its text chosen from the cell and the two display
 * modes held here. Each mode setter stores the mode and recomputes the label. Numeric values are
 * right-aligned once at construction. select and deselect switch the base panel's selection
 * border.
 */
package at.ixdavan.ist.spreadsheet.gui.panel.spreadsheet.worksheet.cell;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.gui.panel.spreadsheet.SpreadsheetPane;

import javax.swing.SwingConstants;

/**
 * A cell of the worksheet grid, showing its value, or its formula in A1 or R1C1 notation, as the
 * display modes say. A cell may be null for a place the worksheet has no cell at.
 */
public class ContentCellPanel extends CellPanel
{
	private final Cell cell;
	private SpreadsheetPane.FormulaDisplayMode formulaDisplayMode;
	private SpreadsheetPane.ReferenceDisplayMode referenceDisplayMode;

	public ContentCellPanel(Cell cell, SpreadsheetPane.FormulaDisplayMode formulaDisplayMode, SpreadsheetPane.ReferenceDisplayMode referenceDisplayMode)
	{
		super("", DEFAULT_BACKGROUND_COLOR);
		this.cell = cell;
		this.formulaDisplayMode = formulaDisplayMode;
		this.referenceDisplayMode = referenceDisplayMode;
		// Alignment is fixed from the value at construction, so a numeric formula cell stays
		// right-aligned when shown as a formula.
		if (cell != null && cell.getValue() instanceof Number)
			label.setHorizontalAlignment(SwingConstants.RIGHT);
		updateText();
	}

	public Cell getCell()
	{
		return cell;
	}

	public void setFormulaDisplayMode(SpreadsheetPane.FormulaDisplayMode formulaDisplayMode)
	{
		this.formulaDisplayMode = formulaDisplayMode;
		updateText();
	}

	public void setReferenceDisplayMode(SpreadsheetPane.ReferenceDisplayMode referenceDisplayMode)
	{
		this.referenceDisplayMode = referenceDisplayMode;
		updateText();
	}

	public void select()
	{
		setSelected(true);
	}

	public void deselect()
	{
		setSelected(false);
	}

	private void updateText()
	{
		label.setText(text());
	}

	private String text()
	{
		if (cell == null)
			return "";
		// Formula text is used only for formula cells in FORMULA mode. Every other case falls
		// through to the value.
		if (cell.isFormulaCell() && formulaDisplayMode == SpreadsheetPane.FormulaDisplayMode.FORMULA)
		{
			return referenceDisplayMode == SpreadsheetPane.ReferenceDisplayMode.R1C1 ? cell.getFormula().getR1C1String()
					: "=" + cell.getFormula().getRootNode().toFormulaString(cell.getPosition());
		}
		Object value = cell.getValue();
		// A whole double prints without a fraction, so 3.0 becomes "3" and 2.5 stays "2.5".
		// Infinities pass the rint test and are excluded explicitly, and NaN fails the equality
		// and falls through to toString.
		if (value instanceof Double number && number == Math.rint(number) && !Double.isInfinite(number))
			return String.valueOf(number.longValue());
		// Shows booleans as TRUE and FALSE rather than Java's lower-case toString.
		if (value instanceof Boolean bool)
			return bool ? "TRUE" : "FALSE";
		return value == null ? "" : value.toString();
	}
}
