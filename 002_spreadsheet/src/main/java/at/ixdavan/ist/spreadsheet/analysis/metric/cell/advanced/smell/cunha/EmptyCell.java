package at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha;

import at.ixdavan.ist.spreadsheet.abstraction.location.Coordinates;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.CellMetric;

/**
 * Cunha's empty cell smell: a blank cell inside a filled run, its left and right neighbours both
 * non-blank, or those above and below it.
 */
public class EmptyCell extends CellMetric
{
    public EmptyCell()
    {
        super( Domain.BOOLEAN, "CELL_SMELL_CUNHA_EMPTY_CELL" );
    }

    @Override
    public Object computeValue( Cell cell )
    {
        // Both filled neighbours must lie on one axis. A blank cell filled only to its left and
        // above is not flagged.
        return cell.isBlankCell() && ( filled( cell, -1, 0 ) && filled( cell, 1, 0 ) || filled( cell, 0, -1 ) && filled( cell, 0, 1 ) );
    }

    private static boolean filled( Cell cell, int columnStep, int rowStep )
    {
        Cell neighbour = cell.getWorksheet().getCell( Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(
                cell.getCoordinates().getColumn().getIndex() + columnStep, cell.getCoordinates().getRow().getIndex() + rowStep ) );
        // A missing cell counts as not filled. So does one off the sheet's edge, where index -1
        // finds no cell.
        return neighbour != null && !neighbour.isBlankCell();
    }
}
