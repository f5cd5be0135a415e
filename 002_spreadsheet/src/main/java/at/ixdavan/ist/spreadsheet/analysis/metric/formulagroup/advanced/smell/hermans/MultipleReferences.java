/*
 * Gives a formula group the number of cell and area references in its formula, by delegating to
 * the formula-level metric that has the same simple name.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.hermans;

import at.ixdavan.ist.spreadsheet.analysis.metric.MetricFactory;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.FormulaGroupMetric;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroup;

/**
 * Hermans' multiple references smell of the group's formula (see the formula metric MultipleReferences).
 */
public class MultipleReferences extends FormulaGroupMetric
{
    public MultipleReferences()
    {
        super( Domain.INTEGER, "FORMULAGROUP_SMELL_HERMANS_MULTIPLE_REFERENCES" );
    }

    @Override
    public Object computeValue( PartitionedFormulaGroup group )
    {
        // The qualified name separates the two MultipleReferences classes. The instance comes from
        // MetricFactory and computes the count afresh on the group's formula.
        return MetricFactory.getMetric( at.ixdavan.ist.spreadsheet.analysis.metric.formula.advanced.smell.hermans.MultipleReferences.class ).computeValue( group.getFormula() );
    }
}
