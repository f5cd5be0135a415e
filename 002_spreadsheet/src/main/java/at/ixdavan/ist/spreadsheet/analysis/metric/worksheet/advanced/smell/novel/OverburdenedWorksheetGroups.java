/*
 * Counts isolated formula groups: it walks every group's referenced groups from the
 * PartitionedFormulaGroupExtension, marks both ends of each link that stays on this worksheet,
 * then subtracts the number of marked groups from the total.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroupExtension;

import java.util.HashSet;
import java.util.Set;

/**
 * A worksheet that holds many unrelated calculations: the number of its formula groups that neither
 * reference another formula group of the worksheet nor are referenced by one.
 */
public class OverburdenedWorksheetGroups extends WorksheetMetric
{
    public OverburdenedWorksheetGroups()
    {
        super( Domain.INTEGER, "WORKSHEET_SMELL_NOVEL_OVERBURDENED_WORKSHEET_GROUPS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        PartitionedFormulaGroupExtension extension = (PartitionedFormulaGroupExtension)worksheet.getExtension( PartitionedFormulaGroupExtension.class );
        // A set, so a group that takes part in several links is subtracted only once.
        Set< PartitionedFormulaGroup > connected = new HashSet<>();
        for( PartitionedFormulaGroup group : extension.getGroupSet() )
        {
            for( PartitionedFormulaGroup referenced : extension.getReferencedGroups( group ) )
            {
                // Links into other worksheets do not connect; the identity comparison matches only
                // this exact worksheet object.
                if( referenced.getWorksheet() == worksheet )
                {
                    connected.add( group );
                    connected.add( referenced );
                }
            }
        }
        // For example, groups A, B and C, where A references B on this worksheet, mark A and B,
        // giving 3 - 2 = 1.
        return extension.getGroupSet().size() - connected.size();
    }
}
