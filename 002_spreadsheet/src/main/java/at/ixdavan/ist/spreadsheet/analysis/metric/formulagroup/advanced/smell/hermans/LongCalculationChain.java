package at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.hermans;

import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.FormulaGroupMetric;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroup;

import java.util.HashSet;

/**
 * Hermans' long calculation chain smell of the group: the longest chain of formulas leading to one of
 * its cells (see the formula cell metric LongCalculationChain).
 */
public class LongCalculationChain extends FormulaGroupMetric
{
    public LongCalculationChain()
    {
        super( Domain.INTEGER, "FORMULAGROUP_SMELL_HERMANS_LONG_CALCULATION_CHAIN" );
    }

    @Override
    public Object computeValue( PartitionedFormulaGroup group )
    {
        // Each cell starts with a fresh path set. The group takes the longest chain among its
        // cells, and 0 when it has no cells.
        return group.getCells().stream()
                .mapToInt( cell -> at.ixdavan.ist.spreadsheet.analysis.metric.formulacell.advanced.smell.hermans.formula.LongCalculationChain.chain( cell, new HashSet<>() ) )
                .max().orElse( 0 );
    }
}
