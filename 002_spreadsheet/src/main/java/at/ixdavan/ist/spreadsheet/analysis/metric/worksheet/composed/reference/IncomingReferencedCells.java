package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.composed.reference;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * The number of cells of the worksheet that a formula, of any worksheet, references.
 */
public class IncomingReferencedCells extends WorksheetMetric
{
    public IncomingReferencedCells()
    {
        super( Domain.INTEGER, "WORKSHEET_REFERENCE_INCOMING_REFERENCED_CELLS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // A cell counts once however many formulas reference it; count() is a long, cast to int
        // for Domain.INTEGER.
        return (int)worksheet.getCells().stream().filter( cell -> !cell.getIncomingReferences().isEmpty() ).count();
    }
}
