/*
 * Fixes the subject to CELL and reads values back from the cell itself, where
 * SubjectMetric.calculate stored them. The value is null until calculate has run for that cell.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.cell;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.analysis.metric.Metric;
import at.ixdavan.ist.spreadsheet.analysis.metric.SubjectMetric;

/**
 * A metric whose value belongs to a cell.
 */
public abstract class CellMetric extends SubjectMetric< Cell >
{
    protected CellMetric( Domain domain, String name, Metric... dependentMetrics )
    {
        super( Subject.CELL, domain, name, dependentMetrics );
    }

    @Override
    public Object getMetricValueForCell( Cell cell )
    {
        return cell.getMetricValue( this );
    }
}
