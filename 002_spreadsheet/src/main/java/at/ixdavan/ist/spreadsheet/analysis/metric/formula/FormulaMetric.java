package at.ixdavan.ist.spreadsheet.analysis.metric.formula;

import at.ixdavan.ist.spreadsheet.abstraction.formula.Formula;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.analysis.metric.Metric;
import at.ixdavan.ist.spreadsheet.analysis.metric.SubjectMetric;

/**
 * A metric whose value belongs to a formula, shared by the cells that hold it.
 */
public abstract class FormulaMetric extends SubjectMetric< Formula >
{
    protected FormulaMetric( Domain domain, String name, Metric... dependentMetrics )
    {
        super( Subject.FORMULA, domain, name, dependentMetrics );
    }

    @Override
    public Object getMetricValueForCell( Cell cell )
    {
        // A cell without a formula yields null. Otherwise the value is read from the formula, so
        // all cells holding that formula report the same value.
        return cell.getFormula() == null ? null : cell.getFormula().getMetricValue( this );
    }
}
