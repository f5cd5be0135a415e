/*
 * Counts the partitioned formula groups of a worksheet by taking the size of the group set held by
 * the worksheet's PartitionedFormulaGroupExtension.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.formulagroup;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroupExtension;

/**
 * The number of partitioned formula groups: rectangles of adjacent cells holding one formula.
 */
public class PartitionedFormulaGroups extends WorksheetMetric
{
    public PartitionedFormulaGroups()
    {
        super( Domain.INTEGER, "WORKSHEET_FORMULAGROUP_PARTITIONED_FORMULA_GROUPS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // The cast needs getExtension to return a PartitionedFormulaGroupExtension for that class
        // key; an empty group set gives 0.
        return ( (PartitionedFormulaGroupExtension)worksheet.getExtension( PartitionedFormulaGroupExtension.class ) ).getGroupSet().size();
    }
}
