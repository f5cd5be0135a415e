/*
 * Counts the worksheet's partitioned formula groups, obtained through
 * DuplicateFormulaGroups.groups, whose InconsistentReference value is Boolean.TRUE; that group
 * metric is the only dependent metric, read at index 0.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.MetricFactory;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.novel.InconsistentReference;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * The number of formula groups of the worksheet with the InconsistentReference smell.
 */
public class InconsistentFormulaGroupReferences extends WorksheetMetric
{
    public InconsistentFormulaGroupReferences()
    {
        super( Domain.INTEGER, "WORKSHEET_SMELL_NOVEL_INCONSISTENT_FORMULA_GROUP_REFERENCES", MetricFactory.getMetric( InconsistentReference.class ) );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // A group whose value is FALSE, null or not a Boolean is left out; an empty group set
        // gives 0.
        return (int)DuplicateFormulaGroups.groups( worksheet ).stream().filter( group -> Boolean.TRUE.equals( group.getMetricValue( getDependentMetrics().get( 0 ) ) ) ).count();
    }
}
