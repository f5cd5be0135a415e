package at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.hermans;

import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.FormulaGroupMetric;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroupExtension;

import java.util.Set;

/**
 * Hermans' duplicated formulas smell for groups: the number of other formula groups of the worksheet
 * holding the same formula in R1C1 form, one formula split into several rectangles.
 */
public class DuplicatedFormulaGroups extends FormulaGroupMetric
{
    public DuplicatedFormulaGroups()
    {
        super( Domain.INTEGER, "FORMULAGROUP_SMELL_HERMANS_DUPLICATED_FORMULA_GROUPS" );
    }

    @Override
    public Object computeValue( PartitionedFormulaGroup group )
    {
        // R1C1 text makes relative references with the same offsets compare equal across groups.
        // The group itself is excluded, so a formula with no twin group gives 0.
        return (int)groupsOf( group ).stream()
                .filter( other -> other != group && other.getFormula().getR1C1String().equals( group.getFormula().getR1C1String() ) )
                .count();
    }

    /**
     * Package-private so that SimilarFormulaGroups compares against the same group set of the
     * worksheet.
     */
    static Set< PartitionedFormulaGroup > groupsOf( PartitionedFormulaGroup group )
    {
        return ( (PartitionedFormulaGroupExtension)group.getWorksheet().getExtension( PartitionedFormulaGroupExtension.class ) ).getGroupSet();
    }
}
