/*
 * Exercises Area on small rectangles built from 0-based column and row indices. It checks
 * relations to other areas, adjacency, merging, splitting into rows or columns, and the border
 * walk and circumference.
 */
package at.ixdavan.ist.spreadsheet.abstraction.location;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AreaTest {
    /**
     * Arguments run column before row, so area(1, 1, 3, 4) is B2:D5.
     */
    private static Area area(int startColumn, int startRow, int endColumn, int endRow) {
        return new Area(Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(startColumn, startRow),
                Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(endColumn, endRow));
    }

    @Test
    void compareToGivesTheFiveRelations() {
        Area area = area(1, 1, 3, 3);
        // Against B2:D4, F6:G7 lies apart, A1:E5 encloses it, C3:C4 lies inside, and D1:F2
        // overlaps only in D2.
        assertEquals(AreaRelation.DISJOINT, area.compareTo(area(5, 5, 6, 6)));
        assertEquals(AreaRelation.EXACT, area.compareTo(area(1, 1, 3, 3)));
        assertEquals(AreaRelation.SUBSET_OF, area.compareTo(area(0, 0, 4, 4)));
        assertEquals(AreaRelation.CONTAINS, area.compareTo(area(2, 2, 2, 3)));
        assertEquals(AreaRelation.INTERSECT, area.compareTo(area(3, 0, 5, 1)));
    }

    @Test
    void neighboursShareAnEdge() {
        // B2:B5 touches C3:D4 along its right edge and B6:B7 below it, but meets C6 only at a
        // corner, which does not count. In its own vertical orientation only B1 above counts, not
        // C3 beside it.
        Area column = area(1, 1, 1, 4);
        assertTrue(column.isNeighbour(area(2, 2, 3, 3)));
        assertTrue(column.isNeighbour(area(1, 5, 1, 6)));
        assertFalse(column.isNeighbour(area(2, 5, 2, 5)));
        assertTrue(column.isNeighbourInOrientation(area(1, 0, 1, 0)));
        assertFalse(column.isNeighbourInOrientation(area(2, 2, 2, 2)));
        assertTrue(column.isNeighbour(Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(1, 0)));
    }

    @Test
    void mergeAndCombineSpanBothAreas() {
        Area merged = area(1, 1, 2, 2);
        // merge changes the receiver in place to the bounding box. The two-area constructor spans
        // C1:C2 and A4:B5 as A1:C5, even though the two areas do not touch.
        merged.merge(area(0, 0, 3, 3));
        assertEquals(area(0, 0, 3, 3), merged);

        Area combined = new Area(area(2, 0, 2, 1), area(0, 3, 1, 4));
        assertEquals(area(0, 0, 2, 4), combined);
        // A1:A3 and A3:A6 share a column and the cell A3, so they are mergeable; moving the second
        // area to column B stops that.
        assertTrue(area(0, 0, 0, 2).isMergableWith(area(0, 2, 0, 5)));
        assertFalse(area(0, 0, 0, 2).isMergableWith(area(1, 2, 1, 5)));
    }

    @Test
    void partitionBorderAndCircumference() {
        Area area = area(1, 1, 3, 4);
        Set<Area> columns = Set.copyOf(area.partitionIntoOrientation(Area.Orientation.VERTICAL));
        assertEquals(Set.of(area(1, 1, 1, 4), area(2, 1, 2, 4), area(3, 1, 3, 4)), columns);
        assertEquals(4, area.partitionIntoOrientation(Area.Orientation.HORIZONTAL).size());

        // B2:D5 has 12 cells, 2 of them inside, so the border walk visits 10 distinct cells
        // clockwise from the top-left corner.
        List<Coordinates> border = area.getBorderCoordinates();
        assertEquals(10, border.size());
        assertEquals(10, Set.copyOf(border).size());
        assertEquals("B2 C2 D2 D3 D4 D5 C5 B5 B4 B3", border.stream().map(Coordinates::toA1DebugString).collect(Collectors.joining(" ")));
        assertEquals(10, area.getCircumfence());
        // For a single row or column the border is every cell in order. A single cell therefore
        // has circumference 1 and a 1-by-4 column has 4.
        for (Area line : List.of(area(2, 2, 4, 2), area(2, 2, 2, 5))) {
            assertEquals(line.getCoordinatesInOrder(), line.getBorderCoordinates());
        }
        assertEquals(1, area(2, 2, 2, 2).getCircumfence());
        assertEquals(4, area(2, 2, 2, 5).getCircumfence());
    }
}
