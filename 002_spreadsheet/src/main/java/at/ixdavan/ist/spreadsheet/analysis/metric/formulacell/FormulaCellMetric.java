package at.ixdavan.ist.spreadsheet.analysis.metric.formulacell;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.analysis.metric.Metric;

/**
 * A metric whose value belongs to a cell holding a formula.
 */
public abstract class FormulaCellMetric extends Metric
{
    protected FormulaCellMetric( Domain domain, String name, Metric... dependentMetrics )
    {
        super( Subject.FORMULA_CELL, domain, name, dependentMetrics );
    }

    public void calculate( Cell cell )
    {
        cell.putMetric( this, computeValue( cell ) );
    }

    public abstract Object computeValue( Cell cell );

    @Override
    public Object getMetricValueForCell( Cell cell )
    {
        return cell.getMetricValue( this );
    }
}
