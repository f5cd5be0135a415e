package at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.novel;

import at.ixdavan.ist.spreadsheet.abstraction.location.Area;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.FormulaGroupMetric;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.referencebased.ReferencebasedGroupingExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroup;

/**
 * How far a formula group lies from what it calculates on: the greatest number of rows plus columns
 * between the group and an area of its worksheet that it references, 0 for adjacent or overlapping
 * areas and for a group that references none.
 */
public class GroupDistance extends FormulaGroupMetric
{
    public GroupDistance()
    {
        super( Domain.INTEGER, "FORMULAGROUP_SMELL_NOVEL_GROUP_DISTANCE" );
    }

    @Override
    public Object computeValue( PartitionedFormulaGroup group )
    {
        ReferencebasedGroupingExtension extension = (ReferencebasedGroupingExtension)group.getWorksheet().getExtension( ReferencebasedGroupingExtension.class );
        // Only groups that the reference-based grouping links to this group count. The max falls
        // back to 0 when there are none.
        return extension.getGroupsReferencedByGroup( group ).stream()
                .mapToInt( referenced -> distance( group.getAreaPosition().getArea(), referenced.getAreaPosition().getArea() ) )
                .max().orElse( 0 );
    }

    /**
     * @return the number of columns plus rows lying strictly between the two areas
     */
    public static int distance( Area area, Area other )
    {
        // Column and row gaps add up. Example: a group in column A, rows 1 to 3, and a referenced
        // area in column D, row 6 give 2 columns (B, C) plus 2 rows (4, 5), so 4.
        return gap( area.getStartCoordinates().getColumn().getIndex(), area.getEndCoordinates().getColumn().getIndex(), other.getStartCoordinates().getColumn().getIndex(), other.getEndCoordinates().getColumn().getIndex() )
                + gap( area.getStartCoordinates().getRow().getIndex(), area.getEndCoordinates().getRow().getIndex(), other.getStartCoordinates().getRow().getIndex(), other.getEndCoordinates().getRow().getIndex() );
    }

    private static int gap( int start, int end, int otherStart, int otherEnd )
    {
        // Whichever side the other interval lies on, one difference is positive. Adjacent
        // intervals (end 4, otherStart 5) give 5 - 4 - 1 = 0, and overlapping ones go negative and
        // are clamped to 0.
        return Math.max( 0, Math.max( otherStart - end, start - otherEnd ) - 1 );
    }
}
