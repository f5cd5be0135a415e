package at.ixdavan.ist.spreadsheet.analysis.metric.cell.advanced.smell.cunha;

import at.ixdavan.ist.spreadsheet.abstraction.location.Coordinates;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.CellType;
import at.ixdavan.ist.spreadsheet.analysis.metric.cell.CellMetric;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Cunha's pattern finder along the column: a non-blank cell whose type breaks the pattern of its run,
 * the unbroken sequence of non-blank cells of its column around it. A run of at least three cells has a
 * pattern when more than half of its cells share one type; a cell of another type breaks it.
 */
public class PatternFinderColumn extends CellMetric
{
    public PatternFinderColumn()
    {
        super( Domain.BOOLEAN, "CELL_SMELL_CUNHA_PATTERN_FINDER_COLUMN" );
    }

    @Override
    public Object computeValue( Cell cell )
    {
        return breaksPattern( cell, false, false );
    }

    /**
     * @param alongRow whether the run lies along the cell's row rather than its column
     * @param skipBorder whether the first and last cells of a run, where headers and totals sit, are
     *        never flagged
     */
    public static boolean breaksPattern( Cell cell, boolean alongRow, boolean skipBorder )
    {
        if( cell.isBlankCell() )
        {
            return false;
        }
        List< Cell > run = new ArrayList<>();
        // Counts the cells put before this one, which ends as this cell's index in the run.
        int position = 0;
        // Walks back (-1) first, then forward (+1). Cells found walking back go to the front, so
        // the run stays in sheet order.
        for( int step = -1; step <= 1; step += 2 )
        {
            // The walk ends at the first blank or missing cell, including past the edge at index
            // -1.
            for( Cell next = neighbour( cell, alongRow, step ); next != null && !next.isBlankCell(); next = neighbour( next, alongRow, step ) )
            {
                if( step < 0 )
                {
                    run.add( 0, next );
                    position++;
                }
                else
                {
                    run.add( next );
                }
            }
        }
        run.add( position, cell );
        // Fewer than three cells give no pattern. With skipBorder, a cell at position 0 or at the
        // last index is never flagged.
        if( run.size() < 3 || skipBorder && ( position == 0 || position == run.size() - 1 ) )
        {
            return false;
        }
        Map< CellType, Integer > counts = new EnumMap<>( CellType.class );
        run.forEach( c -> counts.merge( c.getCellType(), 1, Integer::sum ) );
        // Another type needs a strict majority. For a run of 5 with 3 NUMERIC around a STRING
        // cell, 3*2=6>5 gives true; for a run of 4 with 2 NUMERIC, 4>4 gives false. The cell's own
        // type never counts.
        return counts.entrySet().stream().anyMatch( e -> e.getKey() != cell.getCellType() && e.getValue() * 2 > run.size() );
    }

    private static Cell neighbour( Cell cell, boolean alongRow, int step )
    {
        // Steps along the row or the column only, by the absolute indices.
        return cell.getWorksheet().getCell( Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(
                cell.getCoordinates().getColumn().getIndex() + ( alongRow ? step : 0 ), cell.getCoordinates().getRow().getIndex() + ( alongRow ? 0 : step ) ) );
    }
}
