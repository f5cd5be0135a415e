package at.ixdavan.ist.spreadsheet.gui.util;

import java.awt.Color;

/**
 * The named colours of the viewer, and a palette that getColor cycles through from the start that
 * resetColors goes back to.
 */
public class Colors
{
	public static final Color LIGHT_YELLOW = new Color(255, 255, 224);
	public static final Color LIGHT_STEEL_BLUE = new Color(176, 196, 222);
	public static final Color CRIMSON = new Color(220, 20, 60);
	public static final Color LIGHT_GREEN = new Color(144, 238, 144);
	public static final Color LIGHT_SALMON = new Color(255, 160, 122);
	public static final Color LIGHT_SKY_BLUE = new Color(135, 206, 250);
	public static final Color LIGHT_GRAY = new Color(211, 211, 211);

	private static final Color[] PALETTE = {
			new Color(31, 119, 180), new Color(255, 127, 14), new Color(44, 160, 44), new Color(214, 39, 40),
			new Color(148, 103, 189), new Color(140, 86, 75), new Color(227, 119, 194), new Color(127, 127, 127),
			new Color(188, 189, 34), new Color(23, 190, 207)};

	/**
	 * Shared by all callers. Both methods are synchronized, since they read and write it.
	 */
	private static int next = 0;

	private Colors()
	{
	}

	/**
	 * @return the next colour of the palette, starting over after the last
	 */
	public static synchronized Color getColor()
	{
		Color color = PALETTE[next];
		// Wraps after the tenth colour, so an eleventh group gets the first colour again.
		next = (next + 1) % PALETTE.length;
		return color;
	}

	/**
	 * Callers reset before colouring, so the same sequence of groups always gets the same colours.
	 */
	public static synchronized void resetColors()
	{
		next = 0;
	}
}
