/*
 * Reports a cell's row position as an integer metric, read directly from the cell's coordinates
 * without any further computation.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.cell.basic.position;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.CellMetric;

/**
 * The 0-based row index of the cell.
 */
public class RowIndex extends CellMetric
{
    public RowIndex()
    {
        super( Domain.INTEGER, "CELL_BASIC_ROW_INDEX" );
    }

    @Override
    public Object computeValue( Cell cell )
    {
        return cell.getCoordinates().getRow().getIndex();
    }
}
