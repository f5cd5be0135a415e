package at.ixdavan.ist.spreadsheet.gui.util.datastructures;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;

import java.util.Collection;

/**
 * Base cells, the cells they are affected by (that they read) and the cells they affect (that
 * read them).
 */
public class CellSetRelation
{
	private final Collection<Cell> baseCells;
	private final Collection<Cell> affectedByCells;
	private final Collection<Cell> affectingCells;

	/**
	 * The collections are stored as passed, not copied, so later changes by the caller show
	 * through the getters.
	 */
	public CellSetRelation(Collection<Cell> baseCells, Collection<Cell> affectedByCells, Collection<Cell> affectingCells)
	{
		this.baseCells = baseCells;
		this.affectedByCells = affectedByCells;
		this.affectingCells = affectingCells;
	}

	public Collection<Cell> getBaseCells()
	{
		return baseCells;
	}

	public Collection<Cell> getAffectedByCells()
	{
		return affectedByCells;
	}

	public Collection<Cell> getAffectingCells()
	{
		return affectingCells;
	}
}
