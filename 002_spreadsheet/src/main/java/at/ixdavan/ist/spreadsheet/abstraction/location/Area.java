/*
 * Models a rectangular block of spreadsheet cells as a pair of corner Coordinates (start at the
 * top-left, end at the bottom-right) and answers geometric questions about it: size, shape,
 * containment, overlap, adjacency and relation to another block. Constructors store freshly built
 * Coordinates rather than the caller's objects, but the getters return those internal objects, and
 * the mutators (merge, combine, moveBy, expandBy, expandToEncompass,
 * truncateToWorksheetMaximumIndices) change the corners in place. Size-based queries
 * (getDimensions, getOrientation, getCircumfence) all derive from getColumnSize and getRowSize.
 * Neighbour checks in both directions go through hasOverlapInOrientation and checkOverlap.
 */
package at.ixdavan.ist.spreadsheet.abstraction.location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Most comparisons delegate to Coordinates and Coordinate methods, so the results depend on how
 * those order columns and rows.
 */
public class Area {
    /**
     * Separator placed between the two corner strings in every string form, as in start:end.
     */
    private static final String AREA_DELIMITER = ":";

    /**
     * Top-left corner, shared with callers through getStartCoordinates, so outside changes to it
     * reshape this area.
     */
    private Coordinates startCoordinates;
    /**
     * Bottom-right corner, exposed the same way as the start corner.
     */
    private Coordinates endCoordinates;

    /**
     * Each corner is wrapped in a new Coordinates, so later changes to the arguments' own objects
     * do not move this area.
     */
    public Area(Coordinates startCoordinates, Coordinates endCoordinates) {
        this.startCoordinates = new Coordinates(startCoordinates);
        this.endCoordinates = new Coordinates(endCoordinates);
    }
    
    /**
     * A single cell area: both corners are built from the same input but are separate objects, so
     * later moving one corner does not move the other.
     */
    public Area(Coordinates coordinates) {
        this.startCoordinates = new Coordinates(coordinates);
        this.endCoordinates = new Coordinates(coordinates);        
    }
    
    /**
     * Copy constructor that builds new corner objects from the source area's corners.
     */
    public Area(Area area) {
    	this.startCoordinates = new Coordinates(area.startCoordinates);
    	this.endCoordinates = new Coordinates(area.endCoordinates);
    }
    
    /**
     * Starts as a copy of area1 and then widens it through combine until area2's corners also fit.
     */
    public Area(Area area1, Area area2) {
    	this(area1);
    	combine(area2);
    }
    
    @Override
    public String toString() {
        // The result wraps the R1C1 form, so the debug text does not depend on a base position.
        String output = "<Area ";        
        output += toR1C1FormulaString();        
        output+="\\>";
        return output;
    }

    /**
     * The base position is passed to both corners, which lets relative references be written
     * relative to the cell that holds the formula.
     */
    public String toA1FormulaString(Position basePosition) {
        String output = "";        
        output += startCoordinates.toA1FormulaString(basePosition) + AREA_DELIMITER + endCoordinates.toA1FormulaString(basePosition);                         
        return output;
    }

    public String toR1C1FormulaString() {
        String output = "";        
        output += startCoordinates.toR1C1FormulaString() + AREA_DELIMITER + endCoordinates.toR1C1FormulaString();
        return output;
    }
    
    public String toA1DebugString() {
        String output = "";         
        output += startCoordinates.toA1DebugString() + AREA_DELIMITER + endCoordinates.toA1DebugString();
        return output;
    }
    
    /**
     * Inclusive of both corners: it holds when the coordinates are not before start and not after
     * end, by Coordinates' own ordering.
     */
    public boolean contains(Coordinates coordinates) {
        if (coordinates.isGreaterOrEqual(startCoordinates) && coordinates.isSmallerOrEqual(endCoordinates)) {
            return true;
        }
        return false;
    }
    
    /**
     * True when the cell touches the area along either columns or rows.
     */
    public boolean isNeighbour(Coordinates coordinates) {
        if (isColumnNeighbour(coordinates)|| isRowNeighbour(coordinates)) {
            return true;
        }
        return false;
    }
    
    /**
     * Only the start corner is tested for the top side and only the end corner for the bottom
     * side, so the test is tied to those two corners.
     */
    public boolean isColumnNeighbour(Coordinates coordinates) {
        if (coordinates.isTopNeighbour(startCoordinates) || coordinates.isBottomNeighbour(endCoordinates)) {
            return true;
        }
        return false;
    }
    
    /**
     * Tests the left side against the start corner and the right side against the end corner.
     */
    public boolean isRowNeighbour(Coordinates coordinates) {
        if (coordinates.isLeftNeighbour(startCoordinates) || coordinates.isRightNeighbour(endCoordinates)) {
            return true;
        }
        return false;
    }

    /**
     * Compares the corners with equals, unlike getDimensions, which compares the sizes worked out
     * from them.
     */
    public boolean isSingleCellArea() {
    	return startCoordinates.equals(endCoordinates);
    }
    
    public boolean isMultiColumnArea() {
    	return !startCoordinates.getColumn().equals(endCoordinates.getColumn());
    }
    
    public boolean isMultiRowArea() {
    	return !startCoordinates.getRow().equals(endCoordinates.getRow());
    }
    
    /**
     * Same column-by-column walk as getCoordinatesInOrder, but the result is a HashSet, so
     * iteration order is not kept. Each entry is built as absolute coordinates from 0-based
     * indices, even when the corners are relative.
     */
    public Set<Coordinates> getCoordinatesWithinArea() {
        Set<Coordinates> coordinates = new HashSet<Coordinates>();        
        for (int iteratorColumnIndex = startCoordinates.getColumn().getIndex(); iteratorColumnIndex <= endCoordinates.getColumn().getIndex(); iteratorColumnIndex++) {
            for (int iteratorRowIndex = startCoordinates.getRow().getIndex(); iteratorRowIndex <= endCoordinates.getRow().getIndex(); iteratorRowIndex++) {
                coordinates.add(Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(iteratorColumnIndex, iteratorRowIndex));
            }
        }
        return coordinates;
    }
    
    /**
     * Column-major order: for columns 0..1 and rows 0..1 the list is (0,0), (0,1), (1,0), (1,1),
     * given as (column,row).
     */
    public List<Coordinates> getCoordinatesInOrder() {
        List<Coordinates> coordinates = new ArrayList<Coordinates>();        
        for (int iteratorColumnIndex = startCoordinates.getColumn().getIndex(); iteratorColumnIndex <= endCoordinates.getColumn().getIndex(); iteratorColumnIndex++) {
            for (int iteratorRowIndex = startCoordinates.getRow().getIndex(); iteratorRowIndex <= endCoordinates.getRow().getIndex(); iteratorRowIndex++) {
                coordinates.add(Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(iteratorColumnIndex, iteratorRowIndex));
            }
        }
        return coordinates;
    }
    
    /**
     * Walks the border clockwise from the start corner: along the top row, down the right column,
     * back along the bottom row, then up the left column. For columns 0..2 and rows 0..2 that
     * gives (0,0),(1,0),(2,0),(2,1),(2,2),(1,2),(0,2),(0,1), which is 8 cells, the same as
     * getCircumfence.
     */
    public List<Coordinates> getBorderCoordinates() {
        List<Coordinates> coordinates = new ArrayList<Coordinates>();
        int iteratorColumnIndex = startCoordinates.getColumn().getIndex();
        int iteratorRowIndex = startCoordinates.getRow().getIndex();

        coordinates.add(Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(iteratorColumnIndex, iteratorRowIndex));        
        
        while (iteratorColumnIndex < endCoordinates.getColumn().getIndex()) {
            iteratorColumnIndex++;
            coordinates.add(Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(iteratorColumnIndex, iteratorRowIndex));
        }                
        while (iteratorRowIndex < endCoordinates.getRow().getIndex()) {
            iteratorRowIndex++;
            coordinates.add(Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(iteratorColumnIndex, iteratorRowIndex));
        }                
        // Requires both a lower row and a column to the right of the start, so a single row or
        // single column never retraces its cells.
        while (iteratorRowIndex > startCoordinates.getRow().getIndex() && iteratorColumnIndex > startCoordinates.getColumn().getIndex()) {
            iteratorColumnIndex--;
            coordinates.add(Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(iteratorColumnIndex, iteratorRowIndex));
        }                
        // stop one row below the start so the starting cell is not added twice; a single row or
        // column has no way back
        while (iteratorColumnIndex < endCoordinates.getColumn().getIndex() && iteratorRowIndex > startCoordinates.getRow().getIndex() + 1) {
            iteratorRowIndex--;
            coordinates.add(Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(iteratorColumnIndex, iteratorRowIndex));
        }                

        return coordinates;
    }
    
    /**
     * @return the startCoordinates
     */
    public final Coordinates getStartCoordinates() {
        // Returns the stored object itself, not a copy.
        return startCoordinates;
    }

    /**
     * @return the endCoordinates
     */
    public final Coordinates getEndCoordinates() {
        return endCoordinates;
    }
    
    /**
     * Built from the end column and the start row, so for columns 0..2 and rows 0..4 the result is
     * (2,0).
     */
    public Coordinates getToprightCoordinates() {
    	return new Coordinates(endCoordinates.getColumn(), startCoordinates.getRow());
    }
    
    /**
     * Built from the start column and the end row.
     */
    public Coordinates getBottomleftCoordinates() {
    	return new Coordinates(startCoordinates.getColumn(), endCoordinates.getRow());    	
    }
    
    /**
     * The top row of this area, from the start corner across to the top-right corner.
     */
    public Area getTopBorderArea() {
    	return new Area(startCoordinates, getToprightCoordinates());
    }
    
    /**
     * The bottom row, from the bottom-left corner to the end corner.
     */
    public Area getBottomBorderArea() {
    	return new Area(getBottomleftCoordinates(), endCoordinates);
    }
    
    /**
     * The left column, from the start corner down to the bottom-left corner.
     */
    public Area getLeftBorderArea() {
    	return new Area(startCoordinates, getBottomleftCoordinates());
    }
    
    /**
     * The right column, from the top-right corner down to the end corner.
     */
    public Area getRightBorderArea() {
    	return new Area(getToprightCoordinates(), endCoordinates);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // Area.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Area other = (Area) obj;
        if (!this.startCoordinates.equals(other.getStartCoordinates())) {
            return false;
        }
        if (!this.endCoordinates.equals(other.getEndCoordinates())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same two corners as equals, so equal areas hash alike; null corners count as 0.
        int hash = 3;
        hash = 53 * hash + (this.startCoordinates != null ? this.startCoordinates.hashCode() : 0);
        hash = 53 * hash + (this.endCoordinates != null ? this.endCoordinates.hashCode() : 0);
        return hash;
    }
    
    public int getColumnSize() {
    	// The +1 counts both end columns: if calculateDistance gives 3 between columns 2 and 5,
    	// the size is 4.
    	return endCoordinates.getColumn().calculateDistance(startCoordinates.getColumn()) + 1;
    }
    
    public int getRowSize() {
    	// Row count with both end rows included, worked out the same way as getColumnSize.
    	return endCoordinates.getRow().calculateDistance(startCoordinates.getRow()) + 1;
    }
    
    public int getSize() {
    	// Number of cells: 3 columns by 4 rows gives 12.
    	return getColumnSize() * getRowSize();    	
    }
    
    public int getCircumfence() {
        // Counts the cells on the border rather than a length. One cell gives 1 and a line gives
        // its length. A 3 by 4 block gives (3+4-2)*2 = 10, because each of the four corner cells
        // is shared by two sides.
        switch (getDimensions()) {
        case ZERO: return 1;
        case ONE: return (getColumnSize()==1) ? getRowSize() : getColumnSize();            
        default: return (getColumnSize()+getRowSize()-2)*2;
        }
    }
    
    /**
     * Determines the dimensionality of the area from its column and row sizes:
     * a single cell is zero-dimensional, a single row or column is one-dimensional.
     */
    public final Dimensions getDimensions() {
    	// Decides by the sizes, not by comparing the corners, so it agrees with the size getters.
    	int columnSize = getColumnSize();
    	int rowSize = getRowSize();
    	if (columnSize==1 && rowSize==1) {
    		return Dimensions.ZERO;
    	}
        else if ((columnSize==1 && rowSize>1) || (columnSize>1 && rowSize==1)) {
            return Dimensions.ONE;
        }
    	else {
    		return Dimensions.TWO;
    	}
    }

    /**
     * Returns the orientation of the Area, i.e. does the Area has more columns or rows?
     */
    public final Orientation getOrientation() {
        // A tie, including any square area, is reported as BALANCED; 3 columns by 2 rows gives
        // HORIZONTAL.
        int columnSize = getColumnSize();
        int rowSize = getRowSize();
        if (columnSize > rowSize) {
            return Orientation.HORIZONTAL;
        }
        else if (columnSize < rowSize) {
            return Orientation.VERTICAL;
        }
        else {
            return Orientation.BALANCED;
        }
    }
        
    /**
     * Checks whether two Areas are mergable, i.e. if one lies completely within the other or is an extrusion of it. 
     */
    public boolean isMergableWith(Area otherArea) {
        // Containment is tested in both directions, then extrusion along each axis. For example,
        // with columns 0..1 and 1..3 over the same rows 0..1, the start column 1 falls inside
        // 0..1, so the two are mergable.
        if (liesWithin(otherArea) || otherArea.liesWithin(this) || isExtrudingHorizontallyFrom(otherArea) || isExtrudingVerticallyFrom(otherArea)) {
            return true;
        }
        else {
            return false;
        }
    }
        
    public boolean intersectsWith(Area otherArea) {
        // Corner-wise overlap test: this area starts no later than the other ends and the other
        // starts no later than this ends.
        if (startCoordinates.isSmallerOrEqual(otherArea.endCoordinates) && otherArea.startCoordinates.isSmallerOrEqual(endCoordinates)) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean matches(Area otherArea) {
        // Same test as equals but without the null and class checks; it expects a non-null
        // argument.
        if (startCoordinates.equals(otherArea.startCoordinates) && endCoordinates.equals(otherArea.endCoordinates)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Checks, whether this Area is a subset of otherArea
     */
    public boolean liesWithin(Area otherArea) {
        // True when this start is not before the other's start and this end is not after the
        // other's end, so an identical area also counts as lying within.
        if (startCoordinates.isGreaterOrEqual(otherArea.startCoordinates) && endCoordinates.isSmallerOrEqual(otherArea.endCoordinates)) {
            return true;
        }
        else {
            return false;
        }
    }

    private boolean isExtrudingHorizontallyFrom(Area otherArea) {
        // Holds only when both areas cover exactly the same rows and at least one of this area's
        // end columns falls inside the other's column span, so the two join side by side.
        if (getStartCoordinates().getRow().equals(otherArea.getStartCoordinates().getRow()) && getEndCoordinates().getRow().equals(otherArea.getEndCoordinates().getRow())
                && ((
                    getStartCoordinates().getColumn().isGreaterOrEqual(otherArea.getStartCoordinates().getColumn()) 
                && getStartCoordinates().getColumn().isSmallerOrEqual(otherArea.getEndCoordinates().getColumn())
                ) || (
                    getEndCoordinates().getColumn().isGreaterOrEqual(otherArea.getStartCoordinates().getColumn()) 
                && getEndCoordinates().getColumn().isSmallerOrEqual(otherArea.getEndCoordinates().getColumn())))){
            return true;
        }
        else {
            return false;
        }
    }

    private boolean isExtrudingVerticallyFrom(Area otherArea) {
        // The vertical version of the horizontal test: the column spans must match exactly and one
        // of this area's end rows must fall inside the other's row span.
        if (getStartCoordinates().getColumn().equals(otherArea.getStartCoordinates().getColumn()) && getEndCoordinates().getColumn().equals(otherArea.getEndCoordinates().getColumn())
                && ((
                    getStartCoordinates().getRow().isGreaterOrEqual(otherArea.getStartCoordinates().getRow()) 
                && getStartCoordinates().getRow().isSmallerOrEqual(otherArea.getEndCoordinates().getRow())
                ) || (
                    getEndCoordinates().getRow().isGreaterOrEqual(otherArea.getStartCoordinates().getRow()) 
                && getEndCoordinates().getRow().isSmallerOrEqual(otherArea.getEndCoordinates().getRow())))){
            return true;
        }
        else {
            return false;
        }
    }

    public AreaRelation compareTo(Area otherArea) {
        // Checked first so that every later branch can assume the two areas share cells; EXACT is
        // checked before SUBSET_OF because identical areas would pass liesWithin.
        if (!intersectsWith(otherArea)) {
            return AreaRelation.DISJOINT;
        }
        else if (matches(otherArea)) {
            return AreaRelation.EXACT;
        }
        
        // Once matches has failed, liesWithin here means a proper subset.
        if (liesWithin(otherArea)) {
            return AreaRelation.SUBSET_OF;
        }
        else if (otherArea.liesWithin(this)) {
            return AreaRelation.CONTAINS;
        }
        else {
            return AreaRelation.INTERSECT;
        }
    }
    
    /**
     * Grows this area in place. Each corner is moved onto the other area's matching corner when
     * that corner is not after it (for the start) or not before it (for the end).
     */
    public void merge(Area otherArea) {
        if (liesWithin(otherArea) && !otherArea.liesWithin(this)) {
        }
        // The comparison is between whole Coordinates, so the result depends on how Coordinates
        // orders two cells that differ in both column and row.
        if (otherArea.startCoordinates.isSmallerOrEqual(this.startCoordinates)) {
            this.startCoordinates.moveTo(otherArea.startCoordinates);
        }
        if (otherArea.endCoordinates.isGreaterOrEqual(this.endCoordinates)) {
            this.endCoordinates.moveTo(otherArea.endCoordinates);               
        }
    }
    
    /**
     * Widens this area in place to the bounding box of both areas, column and row handled
     * separately. Both of the other area's corners are checked against each side, so an other area
     * with swapped corners still fits. For example, columns 2..3 and rows 2..3 combined with
     * column range 0..5 on row 4 gives columns 0..5 and rows 2..4.
     */
    public void combine(Area otherArea) {
        if (otherArea.startCoordinates.getColumn().isSmaller(startCoordinates.getColumn())) {
            startCoordinates.setColumn(otherArea.startCoordinates.getColumn());
        }
        // Compares the other's end column with this start column, so a lower end column also
        // lowers the start.
        if (otherArea.endCoordinates.getColumn().isSmaller(startCoordinates.getColumn())) {
            startCoordinates.setColumn(otherArea.endCoordinates.getColumn());
        }
        if (otherArea.startCoordinates.getRow().isSmaller(startCoordinates.getRow())) {
            startCoordinates.setRow(otherArea.startCoordinates.getRow());
        }
        if (otherArea.endCoordinates.getRow().isSmaller(startCoordinates.getRow())) {
            startCoordinates.setRow(otherArea.endCoordinates.getRow());
        }

        // From here on the maximum is found the same way for the end corner.
        if (otherArea.startCoordinates.getColumn().isGreater(endCoordinates.getColumn())) {
            endCoordinates.setColumn(otherArea.startCoordinates.getColumn());
        }
        if (otherArea.endCoordinates.getColumn().isGreater(endCoordinates.getColumn())) {
            endCoordinates.setColumn(otherArea.endCoordinates.getColumn());
        }
        if (otherArea.startCoordinates.getRow().isGreater(endCoordinates.getRow())) {
            endCoordinates.setRow(otherArea.startCoordinates.getRow());
        }
        if (otherArea.endCoordinates.getRow().isGreater(endCoordinates.getRow())) {
            endCoordinates.setRow(otherArea.endCoordinates.getRow());
        }
    }
    
    /**
     * Does not change the size of the area, i.e. both start- and endcoordinate are moved similarly.
     * 
     * @param transition
     */
    public void moveBy(Coordinates transition) {
    	// Both corners get the same transition, so getColumnSize and getRowSize are unchanged.
    	startCoordinates.moveBy(transition);
    	endCoordinates.moveBy(transition);
    }

    /**
     * Moves the Area to the specified startCoordinates.
     * 
     * @param targetCoordinates
     */
    public void moveTo(Coordinates targetCoordinates) {
    	// The offset is taken from the start corner, so the area ends up with its start at the
    	// target and the same size. If minus works per component, start (2,3) and target (5,3)
    	// give a transition of (3,0).
    	Coordinates transition = targetCoordinates.minus(startCoordinates);
    	moveBy(transition);
    }
    
    /**
     * Only moves start- and endcoordinates by the same algorithm as Coordinates.move()
     * 
     * @param transition
     */
    public void move(Coordinates transition) {
        // Passes the same transition to both corners through Coordinates.move, whose rules decide
        // how each corner changes.
        startCoordinates.move(transition);
        endCoordinates.move(transition);
    }
        
    /**
     * Only moves start- and endcoordinates by the same algorithm as Coordinates.move()
     * 
     * @param area
     */
    public void move(Area area) {
        // Each corner is moved by the corner of the given area in the same position, start by
        // start and end by end.
        startCoordinates.move(area.getStartCoordinates());
        endCoordinates.move(area.getEndCoordinates());
    }
    
    /**
     * If the startCoordinate is updated, the area is expanded even if e.g. the startCooredinates are changed so that they are greater than the endCoordinates
     * 
     * @param expansionTransition describing at which point the Area will be expanded
     */
    public void expandBy(Coordinates expansionTransition) {
        // The sign picks the side: a negative column component shifts the start column left, and
        // zero or a positive one shifts the end column. A transition of (-1, 2) moves the start
        // column by -1 and the end row by 2.
        if (expansionTransition.getColumn().getIndex() < 0) {
            startCoordinates.getColumn().moveBy(expansionTransition.getColumn().getIndex());
        }
        else {
            endCoordinates.getColumn().moveBy(expansionTransition.getColumn().getIndex());
        }
        
        // The row component is handled on its own, with the same sign rule as the column.
        if (expansionTransition.getRow().getIndex() < 0) {
            startCoordinates.getRow().moveBy(expansionTransition.getRow().getIndex());
        }
        else {
            endCoordinates.getRow().moveBy(expansionTransition.getRow().getIndex());
        }
    }
    
    /**
     * Encompasses the otherArea or projects out from the previous area.
     * 
     * @param otherArea
     */
    public void expandToEncompass(Area otherArea) {
        // Unlike combine, only start is compared with start and end with end, each per column and
        // row. Each side only grows, and the existing Coordinate objects are moved instead of
        // being replaced.
        if (otherArea.startCoordinates.getColumn().isSmaller(startCoordinates.getColumn())) {
            startCoordinates.getColumn().moveTo(otherArea.startCoordinates.getColumn());
        }
        if (otherArea.startCoordinates.getRow().isSmaller(startCoordinates.getRow())) {
            startCoordinates.getRow().moveTo(otherArea.startCoordinates.getRow());
        }
        if (otherArea.endCoordinates.getColumn().isGreater(endCoordinates.getColumn())) {
            endCoordinates.getColumn().moveTo(otherArea.endCoordinates.getColumn());
        }
        if (otherArea.endCoordinates.getRow().isGreater(endCoordinates.getRow())) {
            endCoordinates.getRow().moveTo(otherArea.endCoordinates.getRow());
        }
    }
    
    /**
     * Partitions into single columns for vertical orientation; any other orientation, including balanced,
     * is partitioned into single rows.
     * 
     * @param partitionOrientation
     */
    public Collection<Area> partitionIntoOrientation(Orientation partitionOrientation) {
        // The result is a HashSet, so the partitions come back in no set order and rely on Area's
        // equals and hashCode.
        Collection<Area> partitions = new HashSet<Area>();
        if (partitionOrientation.equals(Orientation.VERTICAL)) {
            // These locals hide the fields of the same names; the loop uses this.startCoordinates
            // for its base index. The same two objects are changed on every pass, which is safe
            // only because the Area constructor builds its own corner objects.
            Coordinates startCoordinates = new Coordinates(this.startCoordinates);
            Coordinates endCoordinates = new Coordinates(this.startCoordinates.getColumn(), this.endCoordinates.getRow());
            // For columns 0..2 and rows 0..4 this gives three one-column areas, each covering rows
            // 0..4.
            for (int iteration = 0; iteration < getColumnSize(); iteration++) {
                int index = this.startCoordinates.getColumn().getIndex() + iteration;
                startCoordinates.setColumn(index);
                endCoordinates.setColumn(index);
                partitions.add(new Area(startCoordinates, endCoordinates));
            }
        }
        else {
            Coordinates startCoordinates = new Coordinates(this.startCoordinates);
            // The template row runs from the start column to the end column, and each pass sets
            // both corners to the next row.
            Coordinates endCoordinates = new Coordinates(this.endCoordinates.getColumn(), this.startCoordinates.getRow());
            for (int iteration = 0; iteration < getRowSize(); iteration++) {
                int index = this.startCoordinates.getRow().getIndex() + iteration;
                startCoordinates.setRow(index);
                endCoordinates.setRow(index);
                partitions.add(new Area(startCoordinates, endCoordinates));
            }
        }
        return partitions;
    }
    
    public boolean isValidArea() {
        // Both corners must pass their own validity check; the order of the corners is not
        // examined.
        if (startCoordinates.areValidCoordinates() && endCoordinates.areValidCoordinates()) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public boolean isNeighbourInOrientation(Area otherArea) {
        // A horizontal area only looks for neighbours to its left or right and a vertical one only
        // above or below, while a balanced area accepts any of the four sides.
        switch (getOrientation()) {
            case HORIZONTAL:
                if (isLeftNeighbour(otherArea) || isRightNeighbour(otherArea)) {
                    return true;
                }
                else {
                    return false;
                }
            case VERTICAL:
                if (isTopNeighbour(otherArea) || isBottomNeighbour(otherArea)) {
                    return true;
                }
                else {
                    return false;
                }
            default:
                if (isTopNeighbour(otherArea) || isRightNeighbour(otherArea) || isBottomNeighbour(otherArea) || isLeftNeighbour(otherArea)) {
                    return true;
                }
                else {
                    return false;
                }
        }
    }

    public boolean isNeighbour(Area otherArea) {
        // Accepts adjacency on any side whatever this area's orientation, like the BALANCED case
        // of isNeighbourInOrientation.
        if (isTopNeighbour(otherArea) || isRightNeighbour(otherArea) || isBottomNeighbour(otherArea) || isLeftNeighbour(otherArea)) {
            return true;
        }
        else {
            return false;
        }
    }

    private boolean isTopNeighbour(Area otherArea) {
        // Requires the column spans to overlap and this end row to be smaller by one than the
        // other's start row, so this area sits directly above the other.
        if (hasOverlapInOrientation(otherArea, Orientation.HORIZONTAL) && endCoordinates.getRow().isSmallerByOne(otherArea.startCoordinates.getRow())) {
            return true;
        }
        else {
            return false;
        }
    }

    private boolean isBottomNeighbour(Area otherArea) {
        // Column spans must overlap and this start row must be greater by one than the other's end
        // row, so this area sits directly below the other.
        if (hasOverlapInOrientation(otherArea, Orientation.HORIZONTAL) && startCoordinates.getRow().isGreaterByOne(otherArea.endCoordinates.getRow())) {
            return true;
        }
        else {
            return false;
        }
    }

    private boolean isLeftNeighbour(Area otherArea) {
        // Row spans must overlap and this end column must be smaller by one than the other's start
        // column, so this area touches the other from the left.
        if (hasOverlapInOrientation(otherArea, Orientation.VERTICAL) && endCoordinates.getColumn().isSmallerByOne(otherArea.startCoordinates.getColumn())) {
            return true;
        }
        else {
            return false;
        }
    }

    private boolean isRightNeighbour(Area otherArea) {
        // Row spans must overlap and this start column must be greater by one than the other's end
        // column, so this area touches the other from the right.
        if (hasOverlapInOrientation(otherArea, Orientation.VERTICAL) && startCoordinates.getColumn().isGreaterByOne(otherArea.endCoordinates.getColumn())) {
            return true;
        }
        else {
            return false;
        }
    }
    
    private boolean hasOverlapInOrientation(Area otherArea, Orientation targetOrientation) {
        // HORIZONTAL compares the column spans and VERTICAL compares the row spans; BALANCED falls
        // back to the full intersectsWith test.
        switch(targetOrientation) {
            case HORIZONTAL:    return checkOverlap(startCoordinates.getColumn(), endCoordinates.getColumn(), 
                                                    otherArea.startCoordinates.getColumn(), otherArea.endCoordinates.getColumn());
            case VERTICAL:      return checkOverlap(startCoordinates.getRow(), endCoordinates.getRow(), 
                                                   otherArea.startCoordinates.getRow(), otherArea.endCoordinates.getRow());
            default: return intersectsWith(otherArea);
        }
    }
    
    private boolean checkOverlap(Coordinate AStart, Coordinate AEnd, Coordinate BStart, Coordinate BEnd) {
        // Closed-interval test that counts touching ends as overlap: when comparisons go by index,
        // 2..4 and 4..6 overlap but 2..3 and 4..6 do not.
        if (AStart.isSmallerOrEqual(BEnd) && BStart.isSmallerOrEqual(AEnd)) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public void truncateToWorksheetMaximumIndices(int maxColumnIndex, int maxRowIndex) {
        // Only absolute components are clamped, and only from above; relative components and
        // indices below zero are left as they are.
        if (startCoordinates.getColumn().isAbsolute() && startCoordinates.getColumn().getIndex() > maxColumnIndex) {
            startCoordinates.getColumn().setIndex(maxColumnIndex);
        }
        if (startCoordinates.getRow().isAbsolute() && startCoordinates.getRow().getIndex() > maxRowIndex) {
            startCoordinates.getRow().setIndex(maxRowIndex);
        }
        if (endCoordinates.getColumn().isAbsolute() && endCoordinates.getColumn().getIndex() > maxColumnIndex) {
            endCoordinates.getColumn().setIndex(maxColumnIndex);
        }
        if (endCoordinates.getRow().isAbsolute() && endCoordinates.getRow().getIndex() > maxRowIndex) {
            endCoordinates.getRow().setIndex(maxRowIndex);
        }
    }
    
    public enum Orientation {
        HORIZONTAL,
        VERTICAL,
        BALANCED;    

        /**
         * BALANCED maps to itself. The trailing null is needed because the compiler does not treat
         * this switch statement as covering every path.
         */
        public Orientation perpendicularOrientation() {
            switch (this) {
                case HORIZONTAL: return VERTICAL;
                case VERTICAL: return HORIZONTAL;
                case BALANCED: return BALANCED;
            }
            return null;
        }                        
    }

    /**
     * Dimensionality returned by getDimensions; getCircumfence switches on it to pick its counting
     * rule.
     */
    public enum Dimensions {
    	ZERO,
        ONE,
        TWO;    
    }

    
}
