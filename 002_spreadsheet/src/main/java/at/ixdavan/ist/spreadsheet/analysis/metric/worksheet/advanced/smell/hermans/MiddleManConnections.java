/*
 * Counts the worksheet's partitioned formula groups whose whole formula is a single reference or
 * area reference and which the PartitionedFormulaGroupExtension reports as referencing groups.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.hermans;

import at.ixdavan.ist.spreadsheet.abstraction.formula.node.operand.location.AreaReferenceNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.operand.location.ReferenceNode;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroupExtension;

/**
 * Hermans' middle man smell over connections: the number of the worksheet's formula groups that are
 * bare references to at least one other formula group.
 */
public class MiddleManConnections extends WorksheetMetric
{
    public MiddleManConnections()
    {
        super( Domain.INTEGER, "WORKSHEET_SMELL_HERMANS_MIDDLE_MAN_CONNECTIONS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        PartitionedFormulaGroupExtension extension = (PartitionedFormulaGroupExtension)worksheet.getExtension( PartitionedFormulaGroupExtension.class );
        // The root-node test comes first, so hasReferencedGroups is asked only for bare-reference
        // formulas; a root of any other node type excludes the group. A group whose root is a
        // reference node but which references no group is not counted either.
        return (int)extension.getGroupSet().stream()
                .filter( group -> ( group.getFormula().getRootNode() instanceof ReferenceNode || group.getFormula().getRootNode() instanceof AreaReferenceNode ) && extension.hasReferencedGroups( group ) )
                .count();
    }
}
