/*
 * Base for metrics whose subject is a formula cell. Each value is stored on and looked up from the
 * cell itself, not from the formula the cell holds.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.formulacell;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.analysis.metric.Metric;
import at.ixdavan.ist.spreadsheet.analysis.metric.SubjectMetric;

/**
 * A metric whose value belongs to a cell holding a formula.
 */
public abstract class FormulaCellMetric extends SubjectMetric< Cell >
{
    protected FormulaCellMetric( Domain domain, String name, Metric... dependentMetrics )
    {
        super( Subject.FORMULA_CELL, domain, name, dependentMetrics );
    }

    @Override
    public Object getMetricValueForCell( Cell cell )
    {
        // Unlike FormulaMetric, the value is read from the cell directly, so two cells holding the
        // same formula keep separate values.
        return cell.getMetricValue( this );
    }
}
