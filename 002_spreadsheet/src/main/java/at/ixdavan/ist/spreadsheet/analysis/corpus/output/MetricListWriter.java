package at.ixdavan.ist.spreadsheet.analysis.corpus.output;

/**
 * Writes metric values as the metric files hold them.
 */
public class MetricListWriter
{
    private MetricListWriter()
    {
    }

    /**
     * @return TRUE or FALSE for a boolean, the value's text otherwise, ? for no value
     */
    public static String convertMetricToString( Object value )
    {
        // Booleans are checked first so they print as TRUE or FALSE, not as toString's lowercase
        // form; null prints as "?".
        if( value instanceof Boolean booleanValue )
        {
            return booleanValue ? "TRUE" : "FALSE";
        }
        return value == null ? "?" : value.toString();
    }
}
