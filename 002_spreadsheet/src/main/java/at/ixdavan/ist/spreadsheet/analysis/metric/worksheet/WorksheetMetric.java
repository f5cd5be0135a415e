/*
 * Base for metrics whose value belongs to a worksheet: the subject is fixed to WORKSHEET, and a
 * per-cell lookup asks the cell's worksheet, so all cells of one worksheet share one value.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.Metric;
import at.ixdavan.ist.spreadsheet.analysis.metric.SubjectMetric;

/**
 * A metric whose value belongs to a worksheet.
 */
public abstract class WorksheetMetric extends SubjectMetric< Worksheet >
{
    protected WorksheetMetric( Domain domain, String name, Metric... dependentMetrics )
    {
        super( Subject.WORKSHEET, domain, name, dependentMetrics );
    }

    @Override
    public Object getMetricValueForCell( Cell cell )
    {
        return cell.getWorksheet().getMetricValue( this );
    }
}
