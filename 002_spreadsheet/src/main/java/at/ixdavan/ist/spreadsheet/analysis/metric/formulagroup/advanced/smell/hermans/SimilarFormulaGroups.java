package at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.hermans;

import at.ixdavan.ist.spreadsheet.abstraction.formula.node.FormulaTreeNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.function.FunctionNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.operator.OperatorNode;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.FormulaGroupMetric;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroup;

import java.util.stream.Collectors;

/**
 * Hermans' duplicated formulas smell for similar groups: the number of other formula groups of the
 * worksheet whose formula has the same operators and functions in the same shape but other
 * references or constants.
 */
public class SimilarFormulaGroups extends FormulaGroupMetric
{
    public SimilarFormulaGroups()
    {
        super( Domain.INTEGER, "FORMULAGROUP_SMELL_HERMANS_SIMILAR_FORMULA_GROUPS" );
    }

    @Override
    public Object computeValue( PartitionedFormulaGroup group )
    {
        // The shape is computed once here rather than inside the filter for every other group.
        String shape = shape( group.getFormula().getRootNode() );
        // Groups with identical R1C1 text are left to DuplicatedFormulaGroups. This test also
        // excludes the group itself, whose text always equals its own.
        return (int)DuplicatedFormulaGroups.groupsOf( group ).stream()
                .filter( other -> !other.getFormula().getR1C1String().equals( group.getFormula().getR1C1String() ) && shape( other.getFormula().getRootNode() ).equals( shape ) )
                .count();
    }

    /**
     * @return the formula's operators and functions with every operand written as _
     */
    public static String shape( FormulaTreeNode node )
    {
        // Children keep their order, so operand positions matter, while the operands themselves
        // are hidden.
        String children = node.getChildren().stream().map( SimilarFormulaGroups::shape ).collect( Collectors.joining( "," ) );
        if( node instanceof OperatorNode operator )
        {
            return operator.getOperator() + "(" + children + ")";
        }
        // Every non-operator, non-function node becomes _, so SUM(A1:A3)+1 and SUM(B2:B9)+7 give
        // the same shape.
        return node instanceof FunctionNode function ? function.getName() + "(" + children + ")" : "_";
    }
}
