package at.ixdavan.ist.spreadsheet.gui.util.indication;

/**
 * What the cell backgrounds show; NONE shows nothing.
 */
public enum BackgroundIndicationMode
{
	RELATIONBASED_CLASSIFICATION,
	TYPEBASED_GROUPS,
	FORMULA_GROUPS,
	HORIZONTAL_REFBASED_GROUPS,
	VERTICAL_REFBASED_GROUPS,
	BLOCKS,
	BLOCKBASED_HEADERS,
	NONE
}
