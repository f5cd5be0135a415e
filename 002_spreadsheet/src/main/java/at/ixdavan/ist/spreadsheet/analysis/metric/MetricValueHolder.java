package at.ixdavan.ist.spreadsheet.analysis.metric;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the values metrics computed for a subject: a cell, a formula, a group, a worksheet or a
 * spreadsheet.
 */
public abstract class MetricValueHolder
{
    private final Map< Metric, Object > metricValues = new HashMap<>();

    /**
     * @return the metric's value, or null where it was not computed
     */
    public Object getMetricValue( Metric metric )
    {
        // A value stored as null reads back the same as one never computed.
        return metricValues.get( metric );
    }

    public void putMetric( Metric metric, Object value )
    {
        metricValues.put( metric, value );
    }

    public Map< Metric, Object > getMetricValues()
    {
        // This is the live map; changes to it change the stored values.
        return metricValues;
    }
}
