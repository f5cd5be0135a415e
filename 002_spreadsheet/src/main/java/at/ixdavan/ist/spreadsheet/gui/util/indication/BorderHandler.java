/*
 * Sets and clears hover borders on the panels of an area's cells, which are looked up by
 * coordinates; coordinates without a panel are skipped. A multi-cell area is outlined by giving
 * each cell a MatteBorder only on the sides that lie on the area's outer edge.
 */
package at.ixdavan.ist.spreadsheet.gui.util.indication;

import at.ixdavan.ist.spreadsheet.abstraction.location.Area;
import at.ixdavan.ist.spreadsheet.abstraction.location.AreaPosition;
import at.ixdavan.ist.spreadsheet.abstraction.location.Coordinates;
import at.ixdavan.ist.spreadsheet.gui.panel.spreadsheet.worksheet.cell.ContentCellPanel;

import java.awt.Color;
import java.util.Map;

import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.StrokeBorder;

/**
 * Draws hover borders around areas of cell panels.
 */
public class BorderHandler
{
	private BorderHandler()
	{
	}

	/**
	 * A single cell gets the border itself; the cells of a larger area get the outer edges of the
	 * area, thickness pixels wide in the border's colour.
	 */
	public static void applyHoverBorderToArea(Map<Coordinates, ContentCellPanel> cellPanes, AreaPosition areaPosition, Border border, int thickness)
	{
		Area area = areaPosition.getArea();
		for (Coordinates coordinates : area.getCoordinatesInOrder())
		{
			ContentCellPanel panel = cellPanes.get(coordinates);
			if (panel == null)
				continue;
			// A one-cell area takes the given border unchanged, with thickness unused.
			if (area.isSingleCellArea())
			{
				panel.setHoverBorder(border);
				continue;
			}
			int column = coordinates.getColumn().getIndex();
			int row = coordinates.getRow().getIndex();
			// Sides in MatteBorder order top, left, bottom, right. Example: area B2:D4, thickness
			// 2: B2 gets 2,2,0,0, D4 gets 0,0,2,2, and C3 gets 0,0,0,0, an empty border.
			panel.setHoverBorder(new MatteBorder(
					row == area.getStartCoordinates().getRow().getIndex() ? thickness : 0,
					column == area.getStartCoordinates().getColumn().getIndex() ? thickness : 0,
					row == area.getEndCoordinates().getRow().getIndex() ? thickness : 0,
					column == area.getEndCoordinates().getColumn().getIndex() ? thickness : 0,
					colorOf(border)));
		}
	}

	public static void clearHoverBorderFromArea(Map<Coordinates, ContentCellPanel> cellPanes, AreaPosition areaPosition)
	{
		for (Coordinates coordinates : areaPosition.getArea().getCoordinatesInOrder())
		{
			ContentCellPanel panel = cellPanes.get(coordinates);
			if (panel != null)
				panel.clearHover();
		}
	}

	private static Color colorOf(Border border)
	{
		// Takes the colour of a StrokeBorder painted with a Color, a LineBorder or a MatteBorder;
		// any other border falls back to black.
		if (border instanceof StrokeBorder strokeBorder && strokeBorder.getPaint() instanceof Color color)
			return color;
		if (border instanceof LineBorder lineBorder)
			return lineBorder.getLineColor();
		return border instanceof MatteBorder matteBorder ? matteBorder.getMatteColor() : Color.BLACK;
	}
}
