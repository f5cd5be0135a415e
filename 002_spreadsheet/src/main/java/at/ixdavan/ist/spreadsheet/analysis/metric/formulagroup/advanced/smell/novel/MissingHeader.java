package at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.advanced.smell.novel;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.analysis.metric.formulagroup.FormulaGroupMetric;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.headerassignation.HeaderExtension;

/**
 * A formula group without a header: its first cell has neither a column header nor a row header in
 * its block (see HeaderExtension).
 */
public class MissingHeader extends FormulaGroupMetric
{
    public MissingHeader()
    {
        super( Domain.BOOLEAN, "FORMULAGROUP_SMELL_NOVEL_MISSING_HEADER" );
    }

    @Override
    public Object computeValue( PartitionedFormulaGroup group )
    {
        HeaderExtension extension = (HeaderExtension)group.getWorksheet().getExtension( HeaderExtension.class );
        // Only the first cell is looked up, so headers found for later cells of the group do not
        // clear the smell.
        Cell first = group.getAreaPosition().getFirstCell();
        // Both lookups must return null; either header alone is enough to clear the smell.
        return extension.getColumnHeaderOfCell( first ) == null && extension.getRowHeaderOfCell( first ) == null;
    }
}
