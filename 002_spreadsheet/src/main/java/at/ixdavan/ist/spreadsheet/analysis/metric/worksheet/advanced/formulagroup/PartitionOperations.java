package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.formulagroup;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroupExtension;

/**
 * The number of splits partitioning needs: the partitioned formula groups beyond one per distinct
 * formula, so 0 when each formula fills a single rectangle.
 */
public class PartitionOperations extends WorksheetMetric
{
    public PartitionOperations()
    {
        super( Domain.INTEGER, "WORKSHEET_FORMULAGROUP_PARTITION_OPERATIONS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // Each formula yields at least one group, so the difference is the splits. Example: one
        // formula in one rectangle and one split into three give 4 groups minus 2 formulas = 2.
        return ( (PartitionedFormulaGroupExtension)worksheet.getExtension( PartitionedFormulaGroupExtension.class ) ).getGroupSet().size() - worksheet.getFormulaMap().size();
    }
}
