/*
 * Reports a cell's column position as an integer metric, taken straight from the cell's
 * coordinates with no lookup or computation.
 */
package at.ixdavan.ist.spreadsheet.analysis.metric.cell.basic.position;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.CellMetric;

/**
 * The 0-based column index of the cell.
 */
public class ColumnIndex extends CellMetric
{
    public ColumnIndex()
    {
        super( Domain.INTEGER, "CELL_BASIC_COLUMN_INDEX" );
    }

    @Override
    public Object computeValue( Cell cell )
    {
        return cell.getCoordinates().getColumn().getIndex();
    }
}
