package at.ixdavan.ist.spreadsheet.extension.worksheet.classification.ucheck;

import at.ixdavan.ist.spreadsheet.abstraction.formula.node.function.FunctionNode;
import at.ixdavan.ist.spreadsheet.abstraction.location.Coordinates;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.CellType;
import at.ixdavan.ist.spreadsheet.extension.worksheet.WorksheetExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A plain header inference in the manner of UCheck. Each non-blank cell is weighted for four roles:
 * footer 1 for a SUM formula over cells above it in its column or left of it in its row; header 1
 * for a string with a non-string cell below or right of it, 0.5 for another string; core 1 for any
 * other non-footer cell, 0.5 for a string that heads nothing; filler 1 for a cell with no
 * non-blank neighbour. A cell's role is its heaviest, the first in HEADER, CORE, FOOTER, FILLER
 * order on a tie. A header above a non-string cell makes its row a row fence, a header left of one
 * makes its column a column fence. The headers of a core or footer cell are the nearest header
 * cells above it and left of it.
 */
public class UcheckWorksheetClassificationExtension extends WorksheetExtension {
    public enum Role {
        HEADER,
        CORE,
        FOOTER,
        FILLER
    }

    public enum Fence {
        ROW,
        COLUMN
    }

    /**
     * Linked maps keep the order of worksheet.getCells, so the second pass and the returned maps
     * follow it.
     */
    private final Map<Cell, Map<Role, Double>> confidences = new LinkedHashMap<>();
    private final Map<Cell, Set<Fence>> fences = new LinkedHashMap<>();
    private final Map<Cell, List<Cell>> headers = new LinkedHashMap<>();

    @Override
    protected void onExtensionAttached() {
        for (Cell cell : worksheet.getCells()) {
            // Blank cells get no weights, so getRole gives null for them and they never become
            // headers, fence cells or header holders.
            if (cell.isBlankCell()) {
                continue;
            }
            boolean string = cell.getCellType() == CellType.STRING;
            // Column step 0 and row step 1 is the cell below; step 1, 0 is the cell to the right.
            boolean heads = string && (isValue(neighbour(cell, 0, 1)) || isValue(neighbour(cell, 1, 0)));
            boolean footer = isFooter(cell);
            Map<Role, Double> weights = new EnumMap<>(Role.class);
            weights.put(Role.HEADER, string ? (heads ? 1.0 : 0.5) : 0.0);
            // A non-footer number weighs CORE 1. A string that heads nothing weighs HEADER 0.5 and
            // CORE 0.5, and the tie makes it a HEADER unless FILLER 1 outweighs both.
            weights.put(Role.CORE, footer || heads ? 0.0 : string ? 0.5 : 1.0);
            weights.put(Role.FOOTER, footer ? 1.0 : 0.0);
            boolean isolated = true;
            // Above, right, below and left; a missing cell counts as blank.
            for (int[] step : new int[][]{{0, -1}, {1, 0}, {0, 1}, {-1, 0}}) {
                Cell neighbour = neighbour(cell, step[0], step[1]);
                isolated &= neighbour == null || neighbour.isBlankCell();
            }
            weights.put(Role.FILLER, isolated ? 1.0 : 0.0);
            confidences.put(cell, weights);
        }
        // A second pass, since getRole of other cells needs all weights set first.
        for (Cell cell : confidences.keySet()) {
            if (getRole(cell) == Role.HEADER) {
                if (isValue(neighbour(cell, 0, 1))) {
                    // Column step 1 makes markFence flag the header's row.
                    markFence(Fence.ROW, cell, 1, 0);
                }
                if (isValue(neighbour(cell, 1, 0))) {
                    // Column step 0 makes markFence flag the header's column.
                    markFence(Fence.COLUMN, cell, 0, 1);
                }
            } else if (getRole(cell) != Role.FILLER) {
                // A core or footer cell with no header above or left gets an empty list; FILLER
                // cells get no entry.
                List<Cell> cellHeaders = new ArrayList<>();
                addNearestHeader(cellHeaders, cell, 0, -1);
                addNearestHeader(cellHeaders, cell, -1, 0);
                headers.put(cell, cellHeaders);
            }
        }
    }

    /**
     * @return the cell's role, null for a blank cell
     */
    public Role getRole(Cell cell) {
        Map<Role, Double> weights = confidences.get(cell);
        // On equal weights the earlier role ranks higher, so max picks the first in declaration
        // order: HEADER 0.5 against CORE 0.5 gives HEADER.
        return weights == null ? null : Collections.max(weights.entrySet(),
                (a, b) -> a.getValue().equals(b.getValue()) ? b.getKey().compareTo(a.getKey()) : a.getValue().compareTo(b.getValue())).getKey();
    }

    private boolean isValue(Cell cell) {
        // A value is a present, non-blank, non-string cell; null counts as no value.
        return cell != null && !cell.isBlankCell() && cell.getCellType() != CellType.STRING;
    }

    /**
     * Column step first; a positive row step goes down.
     */
    private Cell neighbour(Cell cell, int columnStep, int rowStep) {
        return worksheet.getCell(Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(
                cell.getCoordinates().getColumn().getIndex() + columnStep, cell.getCoordinates().getRow().getIndex() + rowStep));
    }

    private boolean isFooter(Cell cell) {
        // The name match is case-sensitive. The empty check is needed because allMatch on no
        // references would be true.
        if (!cell.isFormulaCell() || !(cell.getFormula().getRootNode() instanceof FunctionNode function) || !function.getName().equals("SUM") || cell.getReferences().isEmpty()) {
            return false;
        }
        Coordinates coordinates = cell.getCoordinates();
        // Every referenced cell must lie in this worksheet, above the SUM in its column or left of
        // it in its row: SUM(B1:B4) in B5 is a footer, SUM(A1,B2) in B5 is not.
        return cell.getReferences().stream().allMatch(referenced -> referenced.getWorksheet() == worksheet && (
                referenced.getCoordinates().getColumn().getIndex() == coordinates.getColumn().getIndex() && referenced.getCoordinates().getRow().isSmaller(coordinates.getRow())
                || referenced.getCoordinates().getRow().getIndex() == coordinates.getRow().getIndex() && referenced.getCoordinates().getColumn().isSmaller(coordinates.getColumn())));
    }

    /**
     * Flags every non-blank cell on the line through the header, walking both ways.
     */
    private void markFence(Fence fence, Cell header, int columnStep, int rowStep) {
        // Scans all non-blank cells on the header's row or column, the header included; the steps
        // only choose which line.
        for (Cell cell : confidences.keySet()) {
            boolean onLine = columnStep != 0 ? cell.getCoordinates().getRow().getIndex() == header.getCoordinates().getRow().getIndex()
                    : cell.getCoordinates().getColumn().getIndex() == header.getCoordinates().getColumn().getIndex();
            if (onLine) {
                // A cell on both a row and a column fence holds both.
                fences.computeIfAbsent(cell, c -> EnumSet.noneOf(Fence.class)).add(fence);
            }
        }
    }

    private void addNearestHeader(List<Cell> cellHeaders, Cell cell, int columnStep, int rowStep) {
        int column = cell.getCoordinates().getColumn().getIndex() + columnStep;
        int row = cell.getCoordinates().getRow().getIndex() + rowStep;
        // Walks towards index 0 inclusive and keeps only the first header met; no header adds
        // nothing.
        for (; column >= 0 && row >= 0; column += columnStep, row += rowStep) {
            Cell candidate = worksheet.getCell(Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(column, row));
            if (candidate != null && getRole(candidate) == Role.HEADER) {
                cellHeaders.add(candidate);
                return;
            }
        }
    }

    /**
     * @return for each core and footer cell, its nearest headers above and left
     */
    public Map<Cell, List<Cell>> getWorksheetHeaders() {
        // The internal maps are returned as they are, so changes through them alter this
        // extension.
        return headers;
    }

    /**
     * @return for each non-blank cell, its weight for each role
     */
    public Map<Cell, Map<Role, Double>> getWorksheetConfidences() {
        return confidences;
    }

    /**
     * @return for each cell on a fence, the kinds of fence it lies on
     */
    public Map<Cell, Set<Fence>> getWorksheetFences() {
        return fences;
    }
}
