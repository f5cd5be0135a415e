/*
 * Builds lists of CellSetRelation entries, each pairing a collection of source cells with two
 * related cell collections, which a worksheet panel iterates for mouseover. The factories differ
 * only in what they pair: single formula cells with their references, formula groups with
 * referenced areas and reading cells, type-based groups with their headers, or cells with headers
 * computed elsewhere. Extensions are fetched from the worksheet by class and cast, so the
 * worksheet must carry them.
 */
package at.ixdavan.ist.spreadsheet.gui.util.datastructures;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.CellType;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.referencebased.ReferencebasedGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.referencebased.ReferencebasedGroupingExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroupExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.TypebasedGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.TypebasedGroupingExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.headerassignation.TypebasedGroupHeaderAssignationExtension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The cell relations a worksheet panel shows on mouseover.
 */
public class CellRelationSet implements Iterable<CellSetRelation>
{
	/**
	 * Filled only by the static factories, which write this private field directly.
	 */
	private final List<CellSetRelation> relations = new ArrayList<>();

	@Override
	public Iterator<CellSetRelation> iterator()
	{
		return relations.iterator();
	}

	/**
	 * Each formula cell with the cells it reads and the cells that read it.
	 */
	public static CellRelationSet createFromWorksheet(Worksheet worksheet)
	{
		CellRelationSet set = new CellRelationSet();
		for (Cell cell : worksheet.getCellsOfType(CellType.FORMULA))
			set.relations.add(new CellSetRelation(List.of(cell), cell.getReferences(), cell.getIncomingReferences()));
		return set;
	}

	/**
	 * Each formula group with the areas it references and the cells that read its cells.
	 */
	public static CellRelationSet createFromGroupReferences(Worksheet worksheet)
	{
		PartitionedFormulaGroupExtension groups = (PartitionedFormulaGroupExtension) worksheet.getExtension(PartitionedFormulaGroupExtension.class);
		ReferencebasedGroupingExtension areas = (ReferencebasedGroupingExtension) worksheet.getExtension(ReferencebasedGroupingExtension.class);
		CellRelationSet set = new CellRelationSet();
		for (PartitionedFormulaGroup group : groups.getGroupSet())
		{
			Set<Cell> affectedBy = new LinkedHashSet<>();
			// The group's inputs are expanded to every cell of each reference-based area that the
			// extension reports for the group.
			for (ReferencebasedGroup area : areas.getGroupsReferencedByGroup(group))
				affectedBy.addAll(area.getCells());
			Set<Cell> affecting = new LinkedHashSet<>();
			// Gathers the readers of every cell in the group. Readers inside the same group are
			// not removed.
			group.getCells().forEach(cell -> affecting.addAll(cell.getIncomingReferences()));
			set.relations.add(new CellSetRelation(group.getCells(), affectedBy, affecting));
		}
		return set;
	}

	/**
	 * Each type-based group with its header cells.
	 */
	public static CellRelationSet createForGroupHeaders(Worksheet worksheet)
	{
		TypebasedGroupingExtension groups = (TypebasedGroupingExtension) worksheet.getExtension(TypebasedGroupingExtension.class);
		TypebasedGroupHeaderAssignationExtension headers = (TypebasedGroupHeaderAssignationExtension) worksheet.getExtension(TypebasedGroupHeaderAssignationExtension.class);
		CellRelationSet set = new CellRelationSet();
		for (TypebasedGroup group : groups.getGroupSet())
		{
			// Header coordinates are turned back into cells, and the null filter drops any
			// coordinates the worksheet has no cell at.
			List<Cell> headerCells = headers.getHeaderCoordinatesOfGroup(group).stream().map(worksheet::getCell).filter(Objects::nonNull).toList();
			// Headers have no reverse relation here, so the third collection is empty.
			set.relations.add(new CellSetRelation(group.getCells(), headerCells, List.of()));
		}
		return set;
	}

	/**
	 * Each cell with the headers the U-check classification gives it.
	 */
	public static CellRelationSet createFromUCheckWorksheetHeaders(Map<Cell, List<Cell>> worksheetHeaders)
	{
		CellRelationSet set = new CellRelationSet();
		// One relation per map entry, in the map's iteration order, with no reverse relation.
		worksheetHeaders.forEach((cell, headers) -> set.relations.add(new CellSetRelation(List.of(cell), headers, List.of())));
		return set;
	}
}
