package at.ixdavan.ist.spreadsheet.analysis.metric.spreadsheet;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Spreadsheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.Metric;

/**
 * A metric whose value belongs to a spreadsheet.
 */
public abstract class SpreadsheetMetric extends Metric
{
    protected SpreadsheetMetric( Domain domain, String name, Metric... dependentMetrics )
    {
        super( Subject.SPREADSHEET, domain, name, dependentMetrics );
    }

    public void calculate( Spreadsheet spreadsheet )
    {
        spreadsheet.putMetric( this, computeValue( spreadsheet ) );
    }

    public abstract Object computeValue( Spreadsheet spreadsheet );

    @Override
    public Object getMetricValueForCell( Cell cell )
    {
        return cell.getWorksheet().getSpreadsheet().getMetricValue( this );
    }
}
