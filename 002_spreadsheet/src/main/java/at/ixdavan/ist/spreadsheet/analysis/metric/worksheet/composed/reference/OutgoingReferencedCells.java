/*
 * Gathers the references of every formula cell into one stream. Duplicates are dropped, so two
 * formulas that both reference C1 add 1.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.composed.reference;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.CellType;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * The number of distinct cells, of any worksheet, that the worksheet's formulas reference.
 */
public class OutgoingReferencedCells extends WorksheetMetric
{
    public OutgoingReferencedCells()
    {
        super( Domain.INTEGER, "WORKSHEET_REFERENCE_OUTGOING_REFERENCED_CELLS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // distinct relies on the referenced cells' equals; count returns a long, so it is narrowed
        // to int.
        return (int)worksheet.getCellsOfType( CellType.FORMULA ).stream().flatMap( cell -> cell.getReferences().stream() ).distinct().count();
    }
}
