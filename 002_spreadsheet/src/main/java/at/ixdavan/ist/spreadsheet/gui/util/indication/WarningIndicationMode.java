package at.ixdavan.ist.spreadsheet.gui.util.indication;

/**
 * Which smells the cells warn of; NONE warns of none.
 */
public enum WarningIndicationMode
{
	CELL_SMELLS,
	FORMULA_GROUP_SMELLS,
	NONE
}
