/*
 * Caches one instance per metric class, created on the first request through its no-argument
 * constructor, so every caller gets the same object.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives one instance of each metric class.
 */
public class MetricFactory
{
    private static final Map< Class< ? extends Metric >, Metric > metrics = new HashMap<>();

    private MetricFactory()
    {
    }

    /**
     * Synchronized so that two threads asking at once cannot create two instances.
     */
    public static synchronized < T extends Metric > T getMetric( Class< T > metricClass )
    {
        Metric metric = metrics.get( metricClass );
        if( metric == null )
        {
            try
            {
                metric = metricClass.getDeclaredConstructor().newInstance();
            }
            catch( ReflectiveOperationException e )
            {
                // A class without an accessible no-argument constructor, or an abstract one, fails
                // here.
                throw new IllegalArgumentException( "Cannot create the metric " + metricClass.getName(), e );
            }
            metrics.put( metricClass, metric );
        }
        return metricClass.cast( metric );
    }
}
