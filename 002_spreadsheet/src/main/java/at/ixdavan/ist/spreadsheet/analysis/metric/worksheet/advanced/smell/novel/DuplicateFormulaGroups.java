/*
 * Counts the worksheet's partitioned formula groups whose DuplicatedFormulaGroups value is above
 * zero. It also offers the helper groups, which the other group-based worksheet metrics of this
 * package use to reach the group set of the PartitionedFormulaGroupExtension.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.MetricFactory;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.hermans.DuplicatedFormulaGroups;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroupExtension;

import java.util.Set;

/**
 * The number of formula groups of the worksheet whose formula another group holds too (the group
 * metric DuplicatedFormulaGroups).
 */
public class DuplicateFormulaGroups extends WorksheetMetric
{
    public DuplicateFormulaGroups()
    {
        super( Domain.INTEGER, "WORKSHEET_SMELL_NOVEL_DUPLICATE_FORMULA_GROUPS", MetricFactory.getMetric( DuplicatedFormulaGroups.class ) );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // The value is cast to Integer and unboxed, so it must be a non-null Integer; a group with
        // value 2 counts once, the same as one with value 1.
        return (int)groups( worksheet ).stream().filter( group -> (Integer)group.getMetricValue( getDependentMetrics().get( 0 ) ) > 0 ).count();
    }

    static Set< PartitionedFormulaGroup > groups( Worksheet worksheet )
    {
        return ( (PartitionedFormulaGroupExtension)worksheet.getExtension( PartitionedFormulaGroupExtension.class ) ).getGroupSet();
    }
}
