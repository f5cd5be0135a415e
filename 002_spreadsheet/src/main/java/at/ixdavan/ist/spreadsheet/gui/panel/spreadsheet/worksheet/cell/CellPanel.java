package at.ixdavan.ist.spreadsheet.gui.panel.spreadsheet.worksheet.cell;

import at.ixdavan.ist.spreadsheet.gui.util.Colors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

/**
 * One field of the worksheet grid: a text on a background, framed by grid lines. A highlight colour
 * covers the background, a hover or selection border replaces the grid lines, and a warning puts a
 * red marker in the top right corner.
 */
public abstract class CellPanel extends JPanel
{
	public static final Color DEFAULT_BACKGROUND_COLOR = Color.WHITE;
	/**
	 * Hover and selection borders are 2 pixels wide, wider than the 1-pixel grid lines.
	 */
	public static final Border BORDER_HOVERED = new LineBorder(Colors.LIGHT_STEEL_BLUE.darker(), 2);
	public static final Border BORDER_SELECTED = new LineBorder(Color.BLUE, 2);
	private static final Color GRID_COLOR = Color.LIGHT_GRAY;
	private static final int WARNING_MARKER_SIZE = 8;

	protected final JLabel label = new JLabel();
	private final Color defaultBackgroundColor;
	private Color cellBackgroundColor;
	private Color highlightColor;
	private Border gridBorder;
	private Border hoverBorder;
	private boolean selected = false;
	private boolean warning = false;

	protected CellPanel(String text, Color backgroundColor)
	{
		super(new BorderLayout());
		label.setText(text);
		label.setBorder(new EmptyBorder(0, 3, 0, 3));
		add(label);
		// Every cell asks for 90 by 22 pixels.
		setPreferredSize(new Dimension(90, 22));
		defaultBackgroundColor = backgroundColor;
		cellBackgroundColor = backgroundColor;
		// gridBorder is still null, so the cell has no border until setBorder is called.
		updateLook();
	}

	public String getText()
	{
		return label.getText();
	}

	/**
	 * Draws the grid lines: left and top for the first column and row, right and bottom always,
	 * doubled at the last column and row.
	 */
	public void setBorder(int columnIndex, int maxColumnIndex, int rowIndex, int maxRowIndex)
	{
		// MatteBorder takes top, left, bottom, right. Each cell draws its own right and bottom
		// line and only edge cells a left or top one, so neighbours share a single 1-pixel line.
		// In a 3-column grid, column 0 gets left 1 and right 1, and column 2 gets right 2.
		gridBorder = new MatteBorder(rowIndex == 0 ? 1 : 0, columnIndex == 0 ? 1 : 0, rowIndex == maxRowIndex ? 2 : 1, columnIndex == maxColumnIndex ? 2 : 1, GRID_COLOR);
		updateLook();
	}

	public void setHighltightColor(Color color)
	{
		highlightColor = color;
		updateLook();
	}

	public void clearHighlightColor()
	{
		setHighltightColor(null);
	}

	public void setCellBackgroundColor(Color color)
	{
		cellBackgroundColor = color;
		updateLook();
	}

	public void resetCellBackgroundColor()
	{
		setCellBackgroundColor(defaultBackgroundColor);
	}

	public void setHoverBorder(Border border)
	{
		hoverBorder = border;
		updateLook();
	}

	public void clearHover()
	{
		setHoverBorder(null);
	}

	protected void setSelected(boolean selected)
	{
		this.selected = selected;
		updateLook();
	}

	public boolean isSelected()
	{
		return selected;
	}

	/**
	 * Marks the cell and shows the text as its tooltip.
	 */
	public void setWarning(String text)
	{
		setWarning();
		setToolTipText(text);
	}

	public void setWarning()
	{
		warning = true;
		// The marker is drawn only in paintComponent, so a repaint is enough; the look needs no
		// update.
		repaint();
	}

	public void clearCellWarning()
	{
		warning = false;
		setToolTipText(null);
		repaint();
	}

	public boolean hasWarning()
	{
		return warning;
	}

	/**
	 * Every setter ends here, so background and border always reflect the full state.
	 */
	private void updateLook()
	{
		// A highlight covers the cell background. Clearing it shows the background again.
		setBackground(highlightColor != null ? highlightColor : cellBackgroundColor);
		// Hover wins over selection, selection over grid lines, so grid lines are hidden while a
		// cell is hovered or selected.
		super.setBorder(hoverBorder != null ? hoverBorder : selected ? BORDER_SELECTED : gridBorder);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics graphics)
	{
		// The background is painted first so the marker lies on top.
		super.paintComponent(graphics);
		if (warning)
		{
			int width = getWidth();
			graphics.setColor(Colors.CRIMSON);
			// A right triangle in the top right corner with 8-pixel legs: (w-8, 0), (w, 0), (w,
			// 8).
			graphics.fillPolygon(new int[]{width - WARNING_MARKER_SIZE, width, width}, new int[]{0, 0, WARNING_MARKER_SIZE}, 3);
		}
	}
}
