package at.ixdavan.ist.spreadsheet.analysis.metric.cell.basic.position;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.CellMetric;

/**
 * The 0-based index of the cell's worksheet in its spreadsheet.
 */
public class WorksheetIndex extends CellMetric
{
    public WorksheetIndex()
    {
        super( Domain.INTEGER, "CELL_BASIC_WORKSHEET_INDEX" );
    }

    @Override
    public Object computeValue( Cell cell )
    {
        // The value comes from the worksheet, so every cell of one worksheet reports the same
        // index.
        return cell.getWorksheet().getIndex();
    }
}
