package at.ixdavan.ist.spreadsheet.analysis.metric.formula.advanced.smell.hermans;

import at.ixdavan.ist.spreadsheet.abstraction.formula.Formula;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.FormulaTreeNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.function.FunctionNode;
import at.ixdavan.ist.spreadsheet.analysis.metric.formula.FormulaMetric;

import java.util.Set;

/**
 * Hermans' conditional complexity smell: the nesting depth of conditional functions (IF, IFS, IFERROR,
 * IFNA, CHOOSE, SWITCH) in the formula, 0 for a formula without one.
 */
public class ConditionalComplexity extends FormulaMetric
{
    public ConditionalComplexity()
    {
        super( Domain.INTEGER, "FORMULA_SMELL_HERMANS_CONDITIONAL_COMPLEXITY" );
    }

    @Override
    public Object computeValue( Formula formula )
    {
        return depth( formula.getRootNode() );
    }

    private static final Set< String > CONDITIONALS = Set.of( "IF", "IFS", "IFERROR", "IFNA", "CHOOSE", "SWITCH" );

    private static int depth( FormulaTreeNode node )
    {
        // Only the deepest child counts, and siblings do not add up. Example:
        // IF(A1,IF(B1,1,2),CHOOSE(1,2,3)) gives 1 from its children, plus 1 for itself, so 2.
        int childDepth = node.getChildren().stream().mapToInt( ConditionalComplexity::depth ).max().orElse( 0 );
        // Names must match the upper-case entries exactly, because Set.contains is case-sensitive.
        // Other nodes pass their children's depth on unchanged, so SUM(IF(A1,1,2)) gives 1.
        return node instanceof FunctionNode function && CONDITIONALS.contains( function.getName() ) ? childDepth + 1 : childDepth;
    }
}
