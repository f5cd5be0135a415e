/*
 * Sums the area reference counts of the formula cells. Nothing is deduplicated, so two cells that
 * reference the same area add 2.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.composed.reference;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.CellType;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.metric.worksheet.WorksheetMetric;

/**
 * The number of area references in the worksheet's formula cells, each cell's formula counted.
 */
public class OutgoingReferencedAreas extends WorksheetMetric
{
    public OutgoingReferencedAreas()
    {
        super( Domain.INTEGER, "WORKSHEET_REFERENCE_OUTGOING_REFERENCED_AREAS" );
    }

    @Override
    public Object computeValue( Worksheet worksheet )
    {
        // IntStream.sum already returns an int and gives 0 for no formula cells, so no cast is
        // needed here, unlike with count.
        return worksheet.getCellsOfType( CellType.FORMULA ).stream().mapToInt( cell -> cell.getFormula().getAreaReferences().size() ).sum();
    }
}
