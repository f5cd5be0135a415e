/*
 * Base for metrics whose value belongs to a whole spreadsheet: the subject is fixed to
 * SPREADSHEET, and a per-cell lookup goes up from the cell through its worksheet to the
 * spreadsheet.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.spreadsheet;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Spreadsheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.Metric;
import at.ixdavan.ist.spreadsheet.analysis.metric.SubjectMetric;

/**
 * A metric whose value belongs to a spreadsheet.
 */
public abstract class SpreadsheetMetric extends SubjectMetric< Spreadsheet >
{
    protected SpreadsheetMetric( Domain domain, String name, Metric... dependentMetrics )
    {
        super( Subject.SPREADSHEET, domain, name, dependentMetrics );
    }

    @Override
    public Object getMetricValueForCell( Cell cell )
    {
        // Every cell of one spreadsheet gets the same value.
        return cell.getWorksheet().getSpreadsheet().getMetricValue( this );
    }
}
