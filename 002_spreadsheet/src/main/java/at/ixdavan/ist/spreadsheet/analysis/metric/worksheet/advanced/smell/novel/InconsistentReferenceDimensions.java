package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel;

import at.ixdavan.ist.spreadsheet.abstraction.location.Area;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.referencebased.ReferencebasedGroupingExtension;

/**
 * The number of the worksheet's formula groups of more than one cell that reference an area of more
 * than one cell lying across them: a vertical group referencing a horizontal area, or the other way
 * round.
 */
public class InconsistentReferenceDimensions extends WorksheetMetric
{
    public InconsistentReferenceDimensions()
    {
        super( Domain.INTEGER, "WORKSHEET_SMELL_NOVEL_INCONSISTENT_REFERENCE_DIMENSIONS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        ReferencebasedGroupingExtension extension = (ReferencebasedGroupingExtension)worksheet.getExtension( ReferencebasedGroupingExtension.class );
        return (int)DuplicateFormulaGroups.groups( worksheet ).stream().filter( group -> {
            // BALANCED groups are skipped because they have no direction for a reference to cross.
            Area.Orientation orientation = group.getAreaPosition().getArea().getOrientation();
            // anyMatch counts a group once, however many crossing areas it references. Example: a
            // group running down a column that references a range along a row counts.
            return orientation != Area.Orientation.BALANCED && extension.getGroupsReferencedByGroup( group ).stream()
                    .anyMatch( referenced -> referenced.getOrientation() == orientation.perpendicularOrientation() );
        } ).count();
    }
}
