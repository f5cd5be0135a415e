package at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.formula;

import at.ixdavan.ist.spreadsheet.abstraction.formula.node.FormulaTreeNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.function.FunctionNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.operand.location.AreaReferenceNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.operand.location.ReferenceNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.operator.OperatorNode;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.CellType;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.FormulaCellMetric;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Hermans' duplicated formulas smell for parts of formulas: the number of calculations (operators
 * and functions below the formula's root) that, over the same cells, another formula cell of the
 * worksheet also calculates.
 */
public class DuplicatedCalculations extends FormulaCellMetric
{
    public DuplicatedCalculations()
    {
        super( Domain.INTEGER, "FORMULACELL_SMELL_HERMANS_DUPLICATED_CALCULATIONS" );
    }

    @Override
    public Object computeValue( Cell cell )
    {
        Set< String > calculations = new HashSet<>();
        // The cell's own root is left out, so a formula equal to another as a whole counts only
        // through its inner parts. DuplicatedFormulas measures whole-formula equality.
        collect( cell.getFormula().getRootNode(), cell, calculations, false );
        Set< String > elsewhere = new HashSet<>();
        for( Cell other : cell.getWorksheet().getCellsOfType( CellType.FORMULA ) )
        {
            if( other != cell )
            {
                // Other cells' roots are included, so a part of this formula that is another
                // cell's entire formula still counts as duplicated.
                collect( other.getFormula().getRootNode(), other, elsewhere, true );
            }
        }
        // Both sets drop repeats, so a calculation that appears twice inside this formula counts
        // once. Only formula cells of the same worksheet are compared.
        calculations.retainAll( elsewhere );
        return calculations.size();
    }

    /**
     * Adds the resolved text of each calculation of the tree, the root only when withRoot is set.
     */
    private static void collect( FormulaTreeNode node, Cell cell, Set< String > calculations, boolean withRoot )
    {
        // Only operators and functions are calculations; a lone reference or constant is never
        // added.
        if( withRoot && ( node instanceof OperatorNode || node instanceof FunctionNode ) )
        {
            calculations.add( resolve( node, cell ) );
        }
        node.getChildren().forEach( child -> collect( child, cell, calculations, true ) );
    }

    /**
     * @return the node's text with each reference resolved to the absolute cells it reads from the
     *         cell, so equal texts calculate the same thing
     */
    public static String resolve( FormulaTreeNode node, Cell cell )
    {
        if( node instanceof ReferenceNode reference )
        {
            // Resolving against the cell's own position lets relative references in different
            // cells compare equal when they read the same cells.
            return reference.getReference().processTargetPosition( cell.getPosition() ).toString();
        }
        if( node instanceof AreaReferenceNode area )
        {
            return area.getAreaReference().processTargetAreaPosition( cell.getPosition() ).toString();
        }
        // Children are joined in their order, so A1+B1 and B1+A1 give different texts and do not
        // match.
        String children = node.getChildren().stream().map( child -> resolve( child, cell ) ).collect( Collectors.joining( "," ) );
        if( node instanceof OperatorNode operator )
        {
            return operator.getOperator() + "(" + children + ")";
        }
        // Constants and other operands fall back to their R1C1 text.
        return node instanceof FunctionNode function ? function.getName() + "(" + children + ")" : node.toR1C1String();
    }
}
