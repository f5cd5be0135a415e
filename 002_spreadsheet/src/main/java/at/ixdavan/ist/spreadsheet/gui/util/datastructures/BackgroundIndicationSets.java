/*
 * Builds ordered lists of (coordinates, colour) pairs that a worksheet panel iterates to colour
 * cell backgrounds. Most factories read a grouping from a worksheet extension, fetched by class
 * and cast, so the worksheet must carry that extension. Group-based factories go through
 * forGroups, which restarts the static Colors palette and gives each group the next colour in the
 * group collection's order. Colours repeat once the palette wraps. The relation-based
 * classification instead uses four fixed colours.
 */
package at.ixdavan.ist.spreadsheet.gui.util.datastructures;

import at.ixdavan.ist.spreadsheet.abstraction.location.Area;
import at.ixdavan.ist.spreadsheet.abstraction.location.Coordinates;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.abstraction.AreapositionbackedGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.referencebased.ReferencebasedGroupingExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroupExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.TypebasedGroupingExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.headerassignation.HeaderExtension;
import at.ixdavan.ist.spreadsheet.gui.util.Colors;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The background indications of a worksheet: each class or group of cells in a colour of its own.
 */
public class BackgroundIndicationSets implements Iterable<IBackgroundIndication>
{
	/**
	 * Iterated in insertion order, which is the order the factory added indications.
	 */
	private final List<IBackgroundIndication> indications = new ArrayList<>();

	/**
	 * The components are named like getters, so the record's generated accessors getCoordinates()
	 * and getColor() serve as the IBackgroundIndication methods.
	 */
	private record BackgroundIndication(Collection<Coordinates> getCoordinates, Color getColor) implements IBackgroundIndication
	{
	}

	private void add(Collection<Coordinates> coordinates, Color color)
	{
		indications.add(new BackgroundIndication(coordinates, color));
	}

	private static BackgroundIndicationSets forGroups(Collection<? extends AreapositionbackedGroup> groups)
	{
		BackgroundIndicationSets sets = new BackgroundIndicationSets();
		// Resetting first gives the first group the first palette colour on every call. The
		// palette position is static and shared with every other caller of Colors.
		Colors.resetColors();
		for (AreapositionbackedGroup group : groups)
			sets.add(group.getAreaPosition().getArea().getCoordinatesInOrder(), Colors.getColor());
		return sets;
	}

	@Override
	public Iterator<IBackgroundIndication> iterator()
	{
		return indications.iterator();
	}

	/**
	 * Classes the non-blank cells by their references: input cells (no formula, referenced),
	 * intermediate cells (formulas that are referenced), output cells (formulas that are not) and
	 * unrelated cells (no formula, not referenced).
	 */
	public static BackgroundIndicationSets createForRelationbasedClassification(Worksheet worksheet)
	{
		List<Coordinates> input = new ArrayList<>();
		List<Coordinates> intermediate = new ArrayList<>();
		List<Coordinates> output = new ArrayList<>();
		List<Coordinates> unrelated = new ArrayList<>();
		for (Cell cell : worksheet.getCells())
		{
			if (cell.isBlankCell())
				continue;
			// Any incoming reference, from any cell, counts as being referenced.
			boolean referenced = !cell.getIncomingReferences().isEmpty();
			// Example: a number read by a formula is input, a formula read by another formula is
			// intermediate, and a formula nobody reads is output.
			if (cell.isFormulaCell())
				(referenced ? intermediate : output).add(cell.getCoordinates());
			else
				(referenced ? input : unrelated).add(cell.getCoordinates());
		}
		// All four indications are added in fixed order and colour, even when a list is empty.
		BackgroundIndicationSets sets = new BackgroundIndicationSets();
		sets.add(input, Colors.LIGHT_GREEN);
		sets.add(intermediate, Colors.LIGHT_SKY_BLUE);
		sets.add(output, Colors.LIGHT_SALMON);
		sets.add(unrelated, Colors.LIGHT_GRAY);
		return sets;
	}

	public static BackgroundIndicationSets createForTypebasedGroups(Worksheet worksheet)
	{
		return forGroups(((TypebasedGroupingExtension) worksheet.getExtension(TypebasedGroupingExtension.class)).getGroupSet());
	}

	public static BackgroundIndicationSets createForPartitionedFormulaGroups(Worksheet worksheet)
	{
		return forGroups(((PartitionedFormulaGroupExtension) worksheet.getExtension(PartitionedFormulaGroupExtension.class)).getGroupSet());
	}

	public static BackgroundIndicationSets createForHorizontalRefbasedGroups(Worksheet worksheet)
	{
		// Only horizontal groups are passed on, so palette colours are handed out among those
		// groups alone.
		return forGroups(((ReferencebasedGroupingExtension) worksheet.getExtension(ReferencebasedGroupingExtension.class)).getGroupSet().stream()
				.filter(group -> group.getOrientation() == Area.Orientation.HORIZONTAL).toList());
	}

	public static BackgroundIndicationSets createForVerticalRefbasedGroups(Worksheet worksheet)
	{
		return forGroups(((ReferencebasedGroupingExtension) worksheet.getExtension(ReferencebasedGroupingExtension.class)).getGroupSet().stream()
				.filter(group -> group.getOrientation() == Area.Orientation.VERTICAL).toList());
	}

	public static BackgroundIndicationSets createForBlocks(Worksheet worksheet)
	{
		return forGroups(((HeaderExtension) worksheet.getExtension(HeaderExtension.class)).getBlocks());
	}

	/**
	 * The headers of each block, the string cells heading its columns and rows, in one colour per
	 * block.
	 */
	public static BackgroundIndicationSets createForBlockbasedHeaders(Worksheet worksheet)
	{
		// Headers are resolved through the same extension that provides the blocks.
		HeaderExtension extension = (HeaderExtension) worksheet.getExtension(HeaderExtension.class);
		BackgroundIndicationSets sets = new BackgroundIndicationSets();
		Colors.resetColors();
		for (AreapositionbackedGroup block : extension.getBlocks())
		{
			Set<Coordinates> headers = new LinkedHashSet<>();
			for (Cell cell : block.getCells())
			{
				// Each cell offers its column header and its row header. A header shared by many
				// cells is stored once thanks to the set.
				for (Cell header : new Cell[]{extension.getColumnHeaderOfCell(cell), extension.getRowHeaderOfCell(cell)})
				{
					if (header != null)
						headers.add(header.getCoordinates());
				}
			}
			// A block without any header gets no indication and uses no palette colour, so the
			// next block takes that colour.
			if (!headers.isEmpty())
				sets.add(headers, Colors.getColor());
		}
		return sets;
	}
}
