package at.ixdavan.ist.spreadsheet.analysis.metric;

/**
 * A metric computed for one subject at a time and kept on it.
 */
public abstract class SubjectMetric< T extends MetricValueHolder > extends Metric
{
    protected SubjectMetric( Subject subject, Domain domain, String name, Metric... dependentMetrics )
    {
        super( subject, domain, name, dependentMetrics );
    }

    public void calculate( T subject )
    {
        // Stores whatever computeValue returns, null included, and replaces an earlier value for
        // this metric.
        subject.putMetric( this, computeValue( subject ) );
    }

    public abstract Object computeValue( T subject );
}
