package at.ixdavan.ist.spreadsheet.analysis.metric;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;

import java.util.List;

/**
 * A metric of one subject, its values of one domain. Its dependent metrics are computed before
 * it; a decomposed metric has its values copied down to the cells of its subject.
 */
public abstract class Metric
{
    public enum Subject
    {
        CELL,
        FORMULA,
        FORMULA_CELL,
        PARTITIONED_FORMULA_GROUP,
        WORKSHEET,
        SPREADSHEET
    }

    /**
     * BOOLEAN values are Booleans, INTEGER values Integers and REAL values Doubles.
     */
    public enum Domain
    {
        BOOLEAN,
        INTEGER,
        REAL
    }

    public final Subject subject;
    public final Domain domain;
    private final String name;
    private final List< Metric > dependentMetrics;
    private boolean decomposable = false;

    /**
     * List.of rejects a null dependent metric and gives an unmodifiable list.
     */
    protected Metric( Subject subject, Domain domain, String name, Metric... dependentMetrics )
    {
        this.subject = subject;
        this.domain = domain;
        this.name = name;
        this.dependentMetrics = List.of( dependentMetrics );
    }

    /**
     * @return the metric's name, e.g. FORMULA_SMELL_HERMANS_CONDITIONAL_COMPLEXITY
     */
    public String getName()
    {
        return name;
    }

    public boolean hasDependentMetrics()
    {
        return !dependentMetrics.isEmpty();
    }

    public List< Metric > getDependentMetrics()
    {
        return dependentMetrics;
    }

    public boolean isDecomposable()
    {
        return decomposable;
    }

    /**
     * Marks the metric so that its values are copied down to the cells.
     *
     * @return this metric
     */
    public Metric decompose()
    {
        // This changes the metric object itself. MetricFactory gives one instance per class, so
        // the mark holds for every user of that metric.
        decomposable = true;
        return this;
    }

    /**
     * @return the metric's value where its subject keeps it for the cell, null where it has none
     */
    public abstract Object getMetricValueForCell( Cell cell );

    @Override
    public String toString()
    {
        return name;
    }
}
