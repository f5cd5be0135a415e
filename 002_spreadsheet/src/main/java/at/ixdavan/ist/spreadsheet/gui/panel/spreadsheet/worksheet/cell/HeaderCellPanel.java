/*
 * A centred label for a grid row number or column label, on the header grey unless another
 * background colour is given.
 */
package at.ixdavan.ist.spreadsheet.gui.panel.spreadsheet.worksheet.cell;

import java.awt.Color;

import javax.swing.SwingConstants;

/**
 * A column label or row number of the worksheet grid.
 */
public class HeaderCellPanel extends CellPanel
{
	public static final Color HEADER_BACKGROUND_COLOR = new Color(230, 230, 230);

	public enum Type
	{
		ROW,
		COLUMN
	}

	public HeaderCellPanel(Type type, String text, Color backgroundColor)
	{
		super(text, backgroundColor);
		label.setHorizontalAlignment(SwingConstants.CENTER);
	}

	public HeaderCellPanel(Type type, String text)
	{
		// Uses the shared header grey as the background.
		this(type, text, HEADER_BACKGROUND_COLOR);
	}
}
