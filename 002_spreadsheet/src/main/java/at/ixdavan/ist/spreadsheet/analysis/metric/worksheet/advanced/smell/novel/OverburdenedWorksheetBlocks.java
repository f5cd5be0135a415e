package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.advanced.smell.novel;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;
import at.ixdavan.ist.spreadsheet.extension.worksheet.headerassignation.HeaderExtension;

/**
 * A worksheet that holds several tables: the number of its blocks (see HeaderExtension) beyond the
 * first.
 */
public class OverburdenedWorksheetBlocks extends WorksheetMetric
{
    public OverburdenedWorksheetBlocks()
    {
        super( Domain.INTEGER, "WORKSHEET_SMELL_NOVEL_OVERBURDENED_WORKSHEET_BLOCKS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // Math.max keeps a worksheet without blocks at 0 instead of -1. One block gives 0, three
        // give 2.
        return Math.max( 0, ( (HeaderExtension)worksheet.getExtension( HeaderExtension.class ) ).getBlocks().size() - 1 );
    }
}
