package at.ixdavan.ist.spreadsheet.gui.util.indication;

/**
 * What hovering a cell marks; NONE marks nothing.
 */
public enum MouseoverIndicationMode
{
	CELL_REFERENCES,
	GROUP_REFERENCES,
	TYPEBASED_GROUP_HEADERS,
	BLOCKBASED_GROUP_HEADERS,
	NONE
}
