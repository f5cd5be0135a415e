/*
 * Counts the unrelated neighbouring formula groups of a worksheet. Each unordered pair of formula
 * groups is checked once. A pair counts when their rectangles are neighbours, when neither group's
 * referenced groups, as PartitionedFormulaGroupExtension reports them, contain the other, and when
 * ReferencebasedGroupingExtension finds no referenced area that both groups share. Both extensions
 * are obtained from the worksheet through getExtension.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.referencebased.ReferencebasedGroupingExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroupExtension;

import java.util.Collections;
import java.util.List;

/**
 * The number of pairs of neighbouring formula groups (sharing an edge) that neither reference each
 * other nor reference a common area of the worksheet.
 */
public class UnrelatedNeighbours extends WorksheetMetric
{
    public UnrelatedNeighbours()
    {
        super( Domain.INTEGER, "WORKSHEET_SMELL_NOVEL_UNRELATED_NEIGHBOURS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        PartitionedFormulaGroupExtension groups = (PartitionedFormulaGroupExtension)worksheet.getExtension( PartitionedFormulaGroupExtension.class );
        ReferencebasedGroupingExtension areas = (ReferencebasedGroupingExtension)worksheet.getExtension( ReferencebasedGroupingExtension.class );
        // Copying the group set into a list gives index access, so j can start at i + 1 and each
        // pair is visited once. For example, 4 groups give 6 pairs.
        List< PartitionedFormulaGroup > list = List.copyOf( groups.getGroupSet() );
        int count = 0;
        for( int i = 0; i < list.size(); i++ )
        {
            for( int j = i + 1; j < list.size(); j++ )
            {
                PartitionedFormulaGroup group = list.get( i );
                PartitionedFormulaGroup other = list.get( j );
                // The neighbour test comes first, so the reference lookups run only for adjacent
                // pairs. Collections.disjoint of two empty collections is true, so two neighbours
                // that reference nothing on this worksheet still count.
                if( group.getAreaPosition().getArea().isNeighbour( other.getAreaPosition().getArea() )
                        && !groups.getReferencedGroups( group ).contains( other ) && !groups.getReferencedGroups( other ).contains( group )
                        && Collections.disjoint( areas.getGroupsReferencedByGroup( group ), areas.getGroupsReferencedByGroup( other ) ) )
                {
                    count++;
                }
            }
        }
        // The result is 0 when there are fewer than two groups.
        return count;
    }
}
