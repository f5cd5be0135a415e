package at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.novel;

import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.FormulaGroupMetric;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.hermans.SimilarFormulaGroups;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroupExtension;

/**
 * A formula group that continues a neighbouring group in its orientation (above or below a vertical
 * group, left or right of a horizontal one, any side of a single cell) with a formula of the same
 * operators and functions but other references: a copied formula whose references were changed in
 * part of the run.
 */
public class InconsistentReference extends FormulaGroupMetric
{
    /**
     * Takes no arguments: the metric is registered once and applied to every group.
     */
    public InconsistentReference()
    {
        super( Domain.BOOLEAN, "FORMULAGROUP_SMELL_NOVEL_INCONSISTENT_REFERENCE" );
    }

    @Override
    public Object computeValue( PartitionedFormulaGroup group )
    {
        // Computed once, outside the lambda, so each neighbour is compared against the same shape
        // string.
        String shape = SimilarFormulaGroups.shape( group.getFormula().getRootNode() );
        PartitionedFormulaGroupExtension extension = (PartitionedFormulaGroupExtension)group.getWorksheet().getExtension( PartitionedFormulaGroupExtension.class );
        // The group never matches itself, since its own R1C1 string is equal. A neighbour with the
        // same R1C1 formula is a plain continuation and does not count. An empty group set gives
        // false.
        return extension.getGroupSet().stream().anyMatch( other -> group.getAreaPosition().getArea().isNeighbourInOrientation( other.getAreaPosition().getArea() )
                && !other.getFormula().getR1C1String().equals( group.getFormula().getR1C1String() )
                && SimilarFormulaGroups.shape( other.getFormula().getRootNode() ).equals( shape ) );
    }
}
