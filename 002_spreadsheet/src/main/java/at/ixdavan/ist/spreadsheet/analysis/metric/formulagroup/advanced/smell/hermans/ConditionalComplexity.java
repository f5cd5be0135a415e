/*
 * Gives a formula group the conditional nesting depth of the formula it holds, by delegating to
 * the formula-level metric that has the same simple name.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.hermans;

import at.ixdavan.ist.spreadsheet.analysis.metric.MetricFactory;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.FormulaGroupMetric;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroup;

/**
 * Hermans' conditional complexity smell of the group's formula (see the formula metric ConditionalComplexity).
 */
public class ConditionalComplexity extends FormulaGroupMetric
{
    public ConditionalComplexity()
    {
        super( Domain.INTEGER, "FORMULAGROUP_SMELL_HERMANS_CONDITIONAL_COMPLEXITY" );
    }

    @Override
    public Object computeValue( PartitionedFormulaGroup group )
    {
        // The qualified name is required because both classes are called ConditionalComplexity.
        // The metric instance comes from MetricFactory, and computeValue runs directly on the
        // group's formula.
        return MetricFactory.getMetric( at.ixdavan.ist.spreadsheet.analysis.metric.formula.advanced.smell.hermans.ConditionalComplexity.class ).computeValue( group.getFormula() );
    }
}
