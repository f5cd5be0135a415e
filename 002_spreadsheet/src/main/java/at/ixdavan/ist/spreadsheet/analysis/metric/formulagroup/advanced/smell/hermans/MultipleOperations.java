/*
 * Gives a formula group the operator and function count of its formula, by delegating to the
 * formula-level metric that has the same simple name.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.hermans;

import at.ixdavan.ist.spreadsheet.analysis.metric.MetricFactory;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.FormulaGroupMetric;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroup;

/**
 * Hermans' multiple operations smell of the group's formula (see the formula metric MultipleOperations).
 */
public class MultipleOperations extends FormulaGroupMetric
{
    public MultipleOperations()
    {
        super( Domain.INTEGER, "FORMULAGROUP_SMELL_HERMANS_MULTIPLE_OPERATIONS" );
    }

    @Override
    public Object computeValue( PartitionedFormulaGroup group )
    {
        // The qualified name avoids a clash with this class's simple name. The shared instance
        // comes from MetricFactory and is applied directly to the group's formula.
        return MetricFactory.getMetric( at.ixdavan.ist.spreadsheet.analysis.metric.formula.advanced.smell.hermans.MultipleOperations.class ).computeValue( group.getFormula() );
    }
}
