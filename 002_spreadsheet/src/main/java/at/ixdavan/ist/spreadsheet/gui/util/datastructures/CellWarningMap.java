/*
 * Turns analysis results into one html warning text per cell for display. Each static factory
 * starts a fresh map, fills it from the worksheet's cells, one of its grouping or header
 * extensions, or a given map, and returns it. The smell factory shares presentSmells with
 * GroupWarningMap. The group factories share putForGroups, which appends rather than overwrites
 * when a cell lies in several groups. Entries keep insertion order, so the text order follows the
 * order in which the source is iterated.
 */
package at.ixdavan.ist.spreadsheet.gui.util.datastructures;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.CellType;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.Metric;
import at.ixdavan.ist.spreadsheet.analysis.metric.MetricValueHolder;
import at.ixdavan.ist.spreadsheet.extension.worksheet.classification.ucheck.UcheckWorksheetClassificationExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.abstraction.AreapositionbackedGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.referencebased.ReferencebasedGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.referencebased.ReferencebasedGroupingExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.TypebasedGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.TypebasedGroupingExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.headerassignation.HeaderExtension;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Warning texts of cells; lines are separated by &lt;br&gt;, since the panel shows them as html.
 */
public class CellWarningMap extends LinkedHashMap<Cell, String>
{
	/**
	 * Separates both the lines of one text and the texts that putForGroups merges onto one cell.
	 */
	private static final String LINE = "<br>";

	/**
	 * @return the names of the holder's smells of those subjects that are present, a true value or
	 *         a count above 0, one per line; empty where none is
	 */
	static String presentSmells(MetricValueHolder holder, Set<Metric.Subject> subjects)
	{
		// Keeps entries whose metric subject is listed and whose name contains _SMELL_, then those
		// whose value is Boolean true or a Number above 0, so false, 0, null and other types drop
		// out; sorting the names makes the text independent of the map's order. Example:
		// A_SMELL_X=true, B_SMELL_Y=0, C_SMELL_Z=2 give A_SMELL_X<br>C_SMELL_Z.
		return holder.getMetricValues().entrySet().stream()
				.filter(e -> subjects.contains(e.getKey().subject) && e.getKey().getName().contains("_SMELL_"))
				.filter(e -> Boolean.TRUE.equals(e.getValue()) || e.getValue() instanceof Number number && number.doubleValue() > 0)
				.map(e -> e.getKey().getName())
				.sorted()
				.collect(Collectors.joining(LINE));
	}

	private void putForGroups(Collection<? extends AreapositionbackedGroup> groups, Function<AreapositionbackedGroup, String> text)
	{
		// The text is computed for each cell of the group; merge stores it for a new cell and
		// otherwise appends it after a line break, so a cell in two groups reads TEXT1<br>TEXT2,
		// in group iteration order.
		for (AreapositionbackedGroup group : groups)
			group.getCells().forEach(cell -> merge(cell, text.apply(group), (a, b) -> a + LINE + b));
	}

	/**
	 * The cell and formula cell smells present on each cell.
	 */
	public static CellWarningMap createFromCellSmells(Worksheet worksheet)
	{
		CellWarningMap map = new CellWarningMap();
		for (Cell cell : worksheet.getCells())
		{
			String smells = presentSmells(cell, Set.of(Metric.Subject.CELL, Metric.Subject.FORMULA_CELL));
			// Only cells with at least one present smell get an entry.
			if (!smells.isEmpty())
				map.put(cell, smells);
		}
		return map;
	}

	/**
	 * The cells each formula cell references.
	 */
	public static CellWarningMap createFromCellReferences(Worksheet worksheet)
	{
		CellWarningMap map = new CellWarningMap();
		// Every formula cell gets an entry, even one without references, whose text then ends
		// right after the label.
		for (Cell cell : worksheet.getCellsOfType(CellType.FORMULA))
			map.put(cell, "References: " + cell.getReferences().stream().map(c -> c.getPosition().toString()).collect(Collectors.joining(", ")));
		return map;
	}

	public static CellWarningMap createFromTypebasedGroupSpatialInformation(Worksheet worksheet)
	{
		CellWarningMap map = new CellWarningMap();
		// The extension and, in the lambda, each group are cast, so groups of another type fail
		// with ClassCastException.
		map.putForGroups(((TypebasedGroupingExtension) worksheet.getExtension(TypebasedGroupingExtension.class)).getGroupSet(),
				group -> ((TypebasedGroup) group).getCellType() + " group " + group.getAreaPosition());
		return map;
	}

	public static CellWarningMap createFromAdjacencybasedGroupSpatialInformation(Worksheet worksheet)
	{
		CellWarningMap map = new CellWarningMap();
		map.putForGroups(((HeaderExtension) worksheet.getExtension(HeaderExtension.class)).getBlocks(), group -> "Block " + group.getAreaPosition());
		return map;
	}

	/**
	 * For each referenced area, its orientation and the formula groups referring to it.
	 */
	public static CellWarningMap createFromReferencebasedGroups(Worksheet worksheet)
	{
		CellWarningMap map = new CellWarningMap();
		map.putForGroups(((ReferencebasedGroupingExtension) worksheet.getExtension(ReferencebasedGroupingExtension.class)).getGroupSet(),
				group -> "Referenced area " + group.getAreaPosition() + " (" + ((ReferencebasedGroup) group).getOrientation() + ") by "
						+ ((ReferencebasedGroup) group).getReferringGroups().stream().map(g -> g.getAreaPosition().toString()).collect(Collectors.joining(", ")));
		return map;
	}

	/**
	 * Each cell's weight for each role.
	 */
	public static CellWarningMap createFromWorksheetConfidences(Map<Cell, Map<UcheckWorksheetClassificationExtension.Role, Double>> confidences)
	{
		CellWarningMap map = new CellWarningMap();
		// One line per role, in the inner map's order, as ROLE: weight; an empty weight map still
		// yields an entry with empty text.
		confidences.forEach((cell, weights) -> map.put(cell, weights.entrySet().stream().map(e -> e.getKey() + ": " + e.getValue()).collect(Collectors.joining(LINE))));
		return map;
	}

	/**
	 * The fences each cell lies on.
	 */
	public static CellWarningMap createFromWorksheetFences(Map<Cell, Set<UcheckWorksheetClassificationExtension.Fence>> fences)
	{
		CellWarningMap map = new CellWarningMap();
		// An empty fence set still yields an entry, with empty text.
		fences.forEach((cell, kinds) -> map.put(cell, kinds.stream().map(kind -> kind + " fence").collect(Collectors.joining(LINE))));
		return map;
	}
}
