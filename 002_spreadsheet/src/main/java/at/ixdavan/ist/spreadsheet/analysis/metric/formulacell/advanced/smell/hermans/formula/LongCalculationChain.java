package at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.formula;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.FormulaCellMetric;

import java.util.HashSet;
import java.util.Set;

/**
 * Hermans' long calculation chain smell: the number of formulas in the longest chain of references
 * that leads to the cell, the cell's own formula not counted; a formula reading only values gives 0.
 */
public class LongCalculationChain extends FormulaCellMetric
{
    public LongCalculationChain()
    {
        super( Domain.INTEGER, "FORMULACELL_SMELL_HERMANS_LONG_CALCULATION_CHAIN" );
    }

    @Override
    public Object computeValue( Cell cell )
    {
        return chain( cell, new HashSet<>() );
    }

    /**
     * @param path the formula cells of the chain so far, so a circular reference ends it
     */
    public static int chain( Cell cell, Set< Cell > path )
    {
        // A cell already on the current path closes a cycle, so it contributes 0 and the recursion
        // ends.
        if( !path.add( cell ) )
        {
            return 0;
        }
        // Each formula reference adds 1 to its own chain, and value cells are skipped. Example:
        // C1=B1, B1=A1, A1=5 gives 1 for C1.
        int longest = cell.getReferences().stream().filter( Cell::isFormulaCell ).mapToInt( referenced -> chain( referenced, path ) + 1 ).max().orElse( 0 );
        // The cell is removed after its branch, so other branches that share it as an input still
        // count it.
        path.remove( cell );
        return longest;
    }
}
