/*
 * Base for metrics computed once per partitioned formula group. A cell's value is found by
 * locating the cell's group through the worksheet's PartitionedFormulaGroupExtension and reading
 * the value stored on that group. Every cell of a group therefore reports the same value.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.analysis.metric.Metric;
import at.ixdavan.ist.spreadsheet.analysis.metric.SubjectMetric;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroupExtension;

/**
 * A metric whose value belongs to a partitioned formula group.
 */
public abstract class FormulaGroupMetric extends SubjectMetric< PartitionedFormulaGroup >
{
    protected FormulaGroupMetric( Domain domain, String name, Metric... dependentMetrics )
    {
        super( Subject.PARTITIONED_FORMULA_GROUP, domain, name, dependentMetrics );
    }

    @Override
    public Object getMetricValueForCell( Cell cell )
    {
        PartitionedFormulaGroup group = groupOf( cell );
        // A cell for which no group is found gets null instead of a value.
        return group == null ? null : group.getMetricValue( this );
    }

    /**
     * Used by this class and its subclasses. The worksheet must provide a
     * PartitionedFormulaGroupExtension; a null result means the cell has no group.
     */
    protected static PartitionedFormulaGroup groupOf( Cell cell )
    {
        return ( (PartitionedFormulaGroupExtension)cell.getWorksheet().getExtension( PartitionedFormulaGroupExtension.class ) ).getGroupOfCell( cell );
    }
}
