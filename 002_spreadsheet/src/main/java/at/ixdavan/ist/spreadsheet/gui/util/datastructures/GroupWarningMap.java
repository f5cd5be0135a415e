/*
 * Builds one warning text per partitioned formula group of a worksheet, listing the group's
 * present smells through CellWarningMap.presentSmells limited to the formula group subject. Groups
 * without a present smell are left out, and entries follow the order of the extension's group set.
 */
package at.ixdavan.ist.spreadsheet.gui.util.datastructures;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.Metric;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.abstraction.AreapositionbackedGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroupExtension;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Warning texts of groups.
 */
public class GroupWarningMap extends LinkedHashMap<AreapositionbackedGroup, String>
{
	/**
	 * The formula group smells present on each formula group.
	 */
	public static GroupWarningMap createFromGroupSmells(Worksheet worksheet)
	{
		GroupWarningMap map = new GroupWarningMap();
		// The returned extension is cast, so an extension of another type throws
		// ClassCastException.
		for (PartitionedFormulaGroup group : ((PartitionedFormulaGroupExtension) worksheet.getExtension(PartitionedFormulaGroupExtension.class)).getGroupSet())
		{
			String smells = CellWarningMap.presentSmells(group, Set.of(Metric.Subject.PARTITIONED_FORMULA_GROUP));
			if (!smells.isEmpty())
				map.put(group, smells);
		}
		return map;
	}
}
