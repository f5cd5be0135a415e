/*
 * Reads a workbook in three passes. First every sheet is registered as a Worksheet. Then each
 * sheet's present cells are read, and its used range is filled with blank cells. Only after all
 * sheets are loaded are the formula cells' references linked. Formulas are parsed from POI's
 * reverse Polish tokens into trees, with relative references stored as offsets from the formula's
 * cell. Identical R1C1 texts within one worksheet share a single Formula through a per-sheet map.
 */
package at.ixdavan.ist.spreadsheet.util.poi;

import at.ixdavan.ist.spreadsheet.abstraction.formula.Formula;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.FormulaTreeNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.function.FunctionNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.operand.ConstantNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.operand.location.AreaReferenceNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.operand.location.ReferenceNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.operator.OperatorNode;
import at.ixdavan.ist.spreadsheet.abstraction.location.Area;
import at.ixdavan.ist.spreadsheet.abstraction.location.Coordinate;
import at.ixdavan.ist.spreadsheet.abstraction.location.Coordinates;
import at.ixdavan.ist.spreadsheet.abstraction.location.reference.AreaReference;
import at.ixdavan.ist.spreadsheet.abstraction.location.reference.InterWorksheetAreaReference;
import at.ixdavan.ist.spreadsheet.abstraction.location.reference.InterWorksheetReference;
import at.ixdavan.ist.spreadsheet.abstraction.location.reference.Reference;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.CellType;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Spreadsheet;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFEvaluationWorkbook;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.formula.ExternSheetReferenceToken;
import org.apache.poi.ss.formula.FormulaParser;
import org.apache.poi.ss.formula.FormulaParsingWorkbook;
import org.apache.poi.ss.formula.FormulaRenderingWorkbook;
import org.apache.poi.ss.formula.FormulaType;
import org.apache.poi.ss.formula.WorkbookDependentFormula;
import org.apache.poi.ss.formula.ptg.AbstractFunctionPtg;
import org.apache.poi.ss.formula.ptg.AreaPtgBase;
import org.apache.poi.ss.formula.ptg.AttrPtg;
import org.apache.poi.ss.formula.ptg.ControlPtg;
import org.apache.poi.ss.formula.ptg.MemAreaPtg;
import org.apache.poi.ss.formula.ptg.MemErrPtg;
import org.apache.poi.ss.formula.ptg.MemFuncPtg;
import org.apache.poi.ss.formula.ptg.OperationPtg;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.formula.ptg.Pxg;
import org.apache.poi.ss.formula.ptg.RefPtgBase;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFEvaluationWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Reads an .xls or .xlsx file into a Spreadsheet: its cells with their values and comments, a
 * blank cell at each empty place of a worksheet's used range, each formula parsed into a tree
 * shared by the cells of a worksheet that hold it in R1C1 form, and the references between cells,
 * a referenced empty cell becoming a blank cell.
 */
public class POIReader {
    /**
     * The spreadsheet being filled; worksheets are looked up in it by name when resolving
     * sheet-qualified references.
     */
    private final Spreadsheet spreadsheet;
    /**
     * Both workbook fields hold the same evaluation workbook seen through two interfaces: one for
     * parsing formulas, one for sheet names and token text.
     */
    private final FormulaParsingWorkbook parsingWorkbook;
    private final FormulaRenderingWorkbook renderingWorkbook;

    private POIReader(Spreadsheet spreadsheet, Workbook workbook) {
        this.spreadsheet = spreadsheet;
        // Only an HSSFWorkbook is taken as .xls; any other workbook is cast to XSSFWorkbook, and a
        // failing cast reaches readFromFile as an IOException.
        if (workbook instanceof HSSFWorkbook hssfWorkbook) {
            HSSFEvaluationWorkbook evaluationWorkbook = HSSFEvaluationWorkbook.create(hssfWorkbook);
            parsingWorkbook = evaluationWorkbook;
            renderingWorkbook = evaluationWorkbook;
        } else {
            XSSFEvaluationWorkbook evaluationWorkbook = XSSFEvaluationWorkbook.create((XSSFWorkbook) workbook);
            parsingWorkbook = evaluationWorkbook;
            renderingWorkbook = evaluationWorkbook;
        }
    }

    /**
     * @throws IOException when the file is missing or is no spreadsheet POI reads
     */
    public static Spreadsheet readFromFile(String path) throws IOException {
        File file = new File(path);
        // Opens the file read-only and without a password; try-with-resources closes the workbook
        // once reading ends or fails.
        try (Workbook workbook = WorkbookFactory.create(file, null, true)) {
            Spreadsheet spreadsheet = new Spreadsheet(file.getName());
            new POIReader(spreadsheet, workbook).read(workbook);
            return spreadsheet;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot read the spreadsheet " + path + ": " + e.getMessage(), e);
        }
    }

    private void read(Workbook workbook) {
        // All worksheets are registered before any cell is read, since a formula may reference a
        // later sheet that targetWorksheet must find by name.
        for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
            spreadsheet.getWorksheets().add(new Worksheet(spreadsheet, workbook.getSheetName(i), i));
        }
        List<Cell> formulaCells = new ArrayList<>();
        for (Worksheet worksheet : spreadsheet.getWorksheets()) {
            // One formula map per worksheet, so equal R1C1 texts on different sheets get separate
            // Formula objects.
            Map<String, Formula> formulas = new HashMap<>();
            // POI iterates only rows and cells physically stored in the file; the gaps are filled
            // by the loop below.
            for (Row row : workbook.getSheetAt(worksheet.getIndex())) {
                for (org.apache.poi.ss.usermodel.Cell poiCell : row) {
                    Cell cell = readCell(worksheet, poiCell, formulas);
                    if (cell.isFormulaCell()) {
                        formulaCells.add(cell);
                    }
                }
            }
            // Creates a blank cell at each coordinate from 0,0 up to the worksheet's maxima that
            // was not read. Example: maxima column 2 and row 1 give six positions, and with only
            // A1 and C2 read, B1, C1, A2 and B2 become blank.
            for (int row = 0; row <= worksheet.getMaxRowIndex(); row++) {
                for (int column = 0; column <= worksheet.getMaxColumnIndex(); column++) {
                    getOrCreateCell(worksheet, Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(column, row));
                }
            }
        }
        // references are resolved once every worksheet's used range is known
        formulaCells.forEach(this::resolveReferences);
    }

    private Cell readCell(Worksheet worksheet, org.apache.poi.ss.usermodel.Cell poiCell, Map<String, Formula> formulas) {
        Coordinates coordinates = Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(poiCell.getColumnIndex(), poiCell.getRowIndex());
        org.apache.poi.ss.usermodel.CellType type = poiCell.getCellType();
        // A formula cell's value is its cached result, typed by the cached result type; blank and
        // any other type give null.
        org.apache.poi.ss.usermodel.CellType valueType = type == org.apache.poi.ss.usermodel.CellType.FORMULA ? poiCell.getCachedFormulaResultType() : type;
        Object value = switch (valueType) {
            case NUMERIC -> poiCell.getNumericCellValue();
            case STRING -> poiCell.getStringCellValue();
            case BOOLEAN -> poiCell.getBooleanCellValue();
            case ERROR -> FormulaError.forInt(poiCell.getErrorCellValue()).getString();
            default -> null;
        };
        // The cell type comes from the raw type, so a formula cell stays FORMULA whatever its
        // cached result.
        CellType cellType = switch (type) {
            case NUMERIC -> CellType.NUMERIC;
            case STRING -> CellType.STRING;
            case BOOLEAN -> CellType.BOOLEAN;
            case ERROR -> CellType.ERROR;
            case FORMULA -> CellType.FORMULA;
            default -> CellType.BLANK;
        };
        Cell cell = new Cell(worksheet, coordinates, cellType, value);
        if (cellType == CellType.FORMULA) {
            FormulaTreeNode root = parseFormula(poiCell.getCellFormula(), worksheet, coordinates);
            // Copies of a formula along a column render the same R1C1 text and so share the first
            // cell's Formula; the tree parsed for a later copy is then discarded.
            cell.setFormula(formulas.computeIfAbsent("=" + root.toR1C1String(), text -> new Formula(root)));
        }
        Comment comment = poiCell.getCellComment();
        // The comment text is taken only when both the comment and its rich text exist.
        if (comment != null && comment.getString() != null) {
            cell.setComment(comment.getString().getString());
        }
        worksheet.addCell(cell);
        return cell;
    }

    /**
     * Turns the parsed tokens, in reverse Polish order, into a tree; a formula POI cannot parse
     * becomes a constant holding its text.
     */
    private FormulaTreeNode parseFormula(String formula, Worksheet worksheet, Coordinates base) {
        Ptg[] ptgs;
        try {
            // Parses in the context of this worksheet's index, so an unqualified reference belongs
            // to it.
            ptgs = FormulaParser.parse(formula, parsingWorkbook, FormulaType.CELL, worksheet.getIndex());
        } catch (RuntimeException e) {
            // A formula POI rejects still gets a tree, a constant with its text, which holds no
            // references.
            return new ConstantNode(formula);
        }
        // Operand tokens push nodes, and functions and operators pop their operand count. Example:
        // A1+2 gives tokens ref, 2, add, so add pops [ref, 2] into one OperatorNode.
        Deque<FormulaTreeNode> stack = new ArrayDeque<>();
        for (Ptg ptg : ptgs) {
            if (ptg instanceof AttrPtg attrPtg) {
                // Only the SUM-shortcut attribute becomes a node, a SUM over one popped operand;
                // other attribute tokens are skipped.
                if (attrPtg.isSum()) {
                    stack.push(new FunctionNode("SUM", pop(stack, 1)));
                }
            } else if (ptg instanceof ControlPtg || ptg instanceof MemFuncPtg || ptg instanceof MemAreaPtg || ptg instanceof MemErrPtg) {
                // Control and memory tokens carry no operand and are skipped.
                continue;
            } else if (ptg instanceof AbstractFunctionPtg function) {
                stack.push(new FunctionNode(function.getName(), pop(stack, function.getNumberOfOperands())));
            } else if (ptg instanceof OperationPtg operation) {
                String[] empty = new String[operation.getNumberOfOperands()];
                Arrays.fill(empty, "");
                // Rendering the operator with empty operands leaves its symbol, such as + for
                // addition, as the node text.
                stack.push(new OperatorNode(operation.toFormulaString(empty), pop(stack, operation.getNumberOfOperands())));
            } else if (ptg instanceof RefPtgBase ref) {
                Worksheet target = targetWorksheet(ptg, worksheet);
                // Relative parts become offsets from the formula's cell, absolute parts keep their
                // index. Example: in C3 (column 2, row 2), a relative A1 becomes -2,-2, while $A$1
                // stays 0,0.
                Coordinates coordinates = coordinates(ref.getColumn(), ref.isColRelative(), ref.getRow(), ref.isRowRelative(), base);
                // A reference into another workbook becomes a constant of its text. A
                // sheet-qualified token yields an inter-worksheet reference even when it names the
                // formula's own sheet.
                stack.push(target == null ? new ConstantNode(text(ptg))
                        : new ReferenceNode(target == worksheet && !isSheetToken(ptg) ? new Reference(coordinates) : new InterWorksheetReference(target, coordinates)));
            } else if (ptg instanceof AreaPtgBase areaPtg) {
                Worksheet target = targetWorksheet(ptg, worksheet);
                // Both corners of the area are converted as single references are.
                Area area = new Area(coordinates(areaPtg.getFirstColumn(), areaPtg.isFirstColRelative(), areaPtg.getFirstRow(), areaPtg.isFirstRowRelative(), base),
                        coordinates(areaPtg.getLastColumn(), areaPtg.isLastColRelative(), areaPtg.getLastRow(), areaPtg.isLastRowRelative(), base));
                stack.push(target == null ? new ConstantNode(text(ptg))
                        : new AreaReferenceNode(target == worksheet && !isSheetToken(ptg) ? new AreaReference(area) : new InterWorksheetAreaReference(target, area)));
            } else {
                // Numbers, strings, booleans, errors, names and any other tokens become constants
                // of their formula text.
                stack.push(new ConstantNode(text(ptg)));
            }
        }
        // The root is the top of the stack; extra entries left below it are ignored, and an empty
        // stack yields the whole formula as a constant.
        return stack.isEmpty() ? new ConstantNode(formula) : stack.pop();
    }

    private static List<FormulaTreeNode> pop(Deque<FormulaTreeNode> stack, int count) {
        List<FormulaTreeNode> operands = new ArrayList<>();
        // Pops at most count nodes and stops early on an empty stack rather than failing. addFirst
        // restores left-to-right order, since the last operand lies on top: a stack with c over b
        // over a and count 2 gives [b, c].
        for (int i = 0; i < count && !stack.isEmpty(); i++) {
            operands.addFirst(stack.pop());
        }
        return operands;
    }

    private static Coordinates coordinates(int column, boolean columnRelative, int row, boolean rowRelative, Coordinates base) {
        return new Coordinates(
                new Coordinate(columnRelative ? column - base.getColumn().getIndex() : column, !columnRelative),
                new Coordinate(rowRelative ? row - base.getRow().getIndex() : row, !rowRelative));
    }

    private static boolean isSheetToken(Ptg ptg) {
        // Pxg names its sheet in XSSF formulas, ExternSheetReferenceToken in HSSF formulas.
        return ptg instanceof Pxg || ptg instanceof ExternSheetReferenceToken;
    }

    /**
     * @return the worksheet a reference token names, its own worksheet for a plain one, null for
     * one outside the workbook
     */
    private Worksheet targetWorksheet(Ptg ptg, Worksheet worksheet) {
        if (ptg instanceof Pxg pxg) {
            // A Pxg with an external workbook number above 0 points outside this workbook.
            return pxg.getExternalWorkbookNumber() > 0 ? null : spreadsheet.getWorksheet(pxg.getSheetName());
        }
        if (ptg instanceof ExternSheetReferenceToken token) {
            // The extern sheet index is mapped to a sheet name; only the first name is used, so a
            // reference spanning several sheets targets the first.
            return spreadsheet.getWorksheet(renderingWorkbook.getSheetFirstNameByExternSheet(token.getExternSheetIndex()));
        }
        return worksheet;
    }

    private String text(Ptg ptg) {
        // Tokens that depend on the workbook, such as sheet-qualified references, need the
        // rendering workbook to print their text.
        return ptg instanceof WorkbookDependentFormula dependent ? dependent.toFormulaString(renderingWorkbook) : ptg.toFormulaString();
    }

    /**
     * Runs after every worksheet is loaded. Each reference, and each cell of each area reference,
     * is turned into an absolute target relative to this cell's position and added, and targets
     * outside any used range become blank cells. Example: a cell whose formula refers to a
     * three-cell area gains three references.
     */
    private void resolveReferences(Cell cell) {
        Formula formula = cell.getFormula();
        for (Reference reference : formula.getReferences()) {
            var target = reference.processTargetPosition(cell.getPosition());
            cell.addReference(getOrCreateCell(target.getWorksheet(), target.getCoordinates()));
        }
        for (AreaReference areaReference : formula.getAreaReferences()) {
            var target = areaReference.processTargetAreaPosition(cell.getPosition());
            for (Coordinates coordinates : target.getArea().getCoordinatesInOrder()) {
                cell.addReference(getOrCreateCell(target.getWorksheet(), coordinates));
            }
        }
    }

    /**
     * Used both to fill the used range and to link references, so a coordinate gets at most one
     * registered Cell through this path.
     */
    private static Cell getOrCreateCell(Worksheet worksheet, Coordinates coordinates) {
        Cell cell = worksheet.getCell(coordinates);
        if (cell == null) {
            cell = new Cell(worksheet, coordinates, CellType.BLANK, null);
            worksheet.addCell(cell);
        }
        return cell;
    }
}
