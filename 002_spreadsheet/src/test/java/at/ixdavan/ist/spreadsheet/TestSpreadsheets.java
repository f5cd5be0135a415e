package at.ixdavan.ist.spreadsheet;

import at.ixdavan.ist.spreadsheet.abstraction.location.Coordinates;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Spreadsheet;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.analyzer.AnalyzeEngine;
import at.ixdavan.ist.spreadsheet.analysis.corpus.EvaluationMode;
import at.ixdavan.ist.spreadsheet.util.poi.POIReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes the workbooks the tests read: cells given as "A1" -> content, a content starting with
 * '=' being a formula, "#DIV/0!" an error, TRUE/FALSE a boolean, a number a number.
 */
public final class TestSpreadsheets {
    /**
     * Utility holder: every member is static, so no instance is ever made.
     */
    private TestSpreadsheets() {
    }

    /**
     * @return the cell of the worksheet at an A1 address
     */
    public static at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell cell(Worksheet worksheet, String a1) {
        // CellReference yields 0-based row and column, e.g. "D3" gives column 3, row 2.
        CellReference reference = new CellReference(a1);
        // The factory takes the column first and the row second, the reverse of the usual
        // row/column order.
        return worksheet.getCell(Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(reference.getCol(), reference.getRow()));
    }

    /**
     * Data: a header row, three priced items with a total copied down column D, a sum row, an
     * error, a reference to the empty G1 and a comment marking D3 faulty. Summary: references into
     * Data.
     */
    public static File sample(File folder, boolean xlsx) throws IOException {
        // D2..D4 evaluate to 6, 20 and 6, so D5 is 32 and E2 (D2*$B$2) is 12. Only D3 on the first
        // sheet, Data, gets the faulty comment.
        return write(new File(folder, xlsx ? "sample.xlsx" : "sample.xls"), xlsx, new String[][]{
                {"Data", "A1", "Item", "B1", "Price", "C1", "Qty", "D1", "Total",
                        "A2", "apple", "B2", "2", "C2", "3", "D2", "=B2*C2", "E2", "=D2*$B$2",
                        "A3", "pear", "B3", "4", "C3", "5", "D3", "=B3*C3",
                        "A4", "plum", "B4", "6", "C4", "1", "D4", "=B4*C4",
                        "A5", "Sum", "C5", "TRUE", "D5", "=SUM(D2:D4)",
                        "B6", "#DIV/0!", "F1", "=G1"},
                {"Summary", "A1", "Total", "B1", "=Data!D5", "B2", "=SUM(Data!B2:B4)+Data!C2"}}, "D3");
    }

    /**
     * Table: a header row, item names in column A, numbers in B and C, D = B*C and E = B*1.2 copied
     * down, and a SUM footer under D. Pass: A1 a number, B1 = A1; Link: A1 = Pass!B1.
     */
    public static File groups(File folder) throws IOException {
        return write(new File(folder, "groups.xlsx"), true, new String[][]{
                {"Table", "A1", "Item", "B1", "Price", "C1", "Qty", "D1", "Net", "E1", "Gross",
                        "A2", "apple", "B2", "2", "C2", "3", "D2", "=B2*C2", "E2", "=B2*1.2",
                        "A3", "pear", "B3", "4", "C3", "5", "D3", "=B3*C3", "E3", "=B3*1.2",
                        "A4", "plum", "B4", "6", "C4", "1", "D4", "=B4*C4", "E4", "=B4*1.2",
                        "A5", "Sum", "D5", "=SUM(D2:D4)"},
                {"Pass", "A1", "5", "B1", "=A1"},
                {"Link", "A1", "=Pass!B1"}}, null);
    }

    /**
     * @return the spreadsheet, analysed in the mode
     */
    public static Spreadsheet analyse(File file, EvaluationMode mode) throws Exception {
        Spreadsheet spreadsheet = POIReader.readFromFile(file.getPath());
        AnalyzeEngine engine = new AnalyzeEngine();
        engine.initializeEvaluationMode(mode);
        engine.analyze(spreadsheet);
        return spreadsheet;
    }

    /**
     * Each sheet array is a name followed by address/content pairs, so it must have odd length; a
     * trailing address without content throws. A name alone gives an empty sheet, and a null
     * faultyCell adds no comment.
     */
    public static File write(File file, boolean xlsx, String[][] sheets, String faultyCell) throws IOException {
        try (Workbook workbook = xlsx ? new XSSFWorkbook() : new HSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            for (String[] sheetContent : sheets) {
                Sheet sheet = workbook.createSheet(sheetContent[0]);
                for (int i = 1; i < sheetContent.length; i += 2) {
                    CellReference reference = new CellReference(sheetContent[i]);
                    // Reuses a row already started by an earlier pair, because createRow on an
                    // existing index would start a fresh row and lose the cells already written to
                    // it.
                    Row row = sheet.getRow(reference.getRow()) != null ? sheet.getRow(reference.getRow()) : sheet.createRow(reference.getRow());
                    // An address given twice is overwritten, so the later pair wins.
                    Cell cell = row.createCell(reference.getCol());
                    String content = sheetContent[i + 1];
                    // The order of these checks decides the type: "=" first, then "#", then the
                    // booleans, then numbers, with anything else kept as text.
                    if (content.startsWith("=")) {
                        // POI takes the formula without its leading '='.
                        cell.setCellFormula(content.substring(1));
                    } else if (content.startsWith("#")) {
                        // The text must be a known error literal such as "#DIV/0!", or forString
                        // throws.
                        cell.setCellErrorValue(FormulaError.forString(content).getCode());
                    } else if (content.equals("TRUE") || content.equals("FALSE")) {
                        // Only the exact upper-case words count; "true" stays a string.
                        cell.setCellValue(Boolean.parseBoolean(content));
                    } else if (content.matches("-?[0-9.]+")) {
                        cell.setCellValue(Double.parseDouble(content));
                    } else {
                        cell.setCellValue(content);
                    }
                    // The faulty address is matched only on the first sheet, so the same address
                    // on later sheets gets no comment.
                    if (sheetContent[i].equals(faultyCell) && sheet.getSheetName().equals(sheets[0][0])) {
                        Drawing<?> drawing = sheet.createDrawingPatriarch();
                        ClientAnchor anchor = workbook.getCreationHelper().createClientAnchor();
                        Comment comment = drawing.createCellComment(anchor);
                        comment.setString(workbook.getCreationHelper().createRichTextString("This cell is FAULTY"));
                        cell.setCellComment(comment);
                    }
                }
            }
            // Caches every formula result after all sheets exist, including cross-sheet ones such
            // as Summary!B1 = Data!D5. Without it a reader of cached values would not see 32 in
            // D5.
            workbook.getCreationHelper().createFormulaEvaluator().evaluateAll();
            // Writing happens inside the try, so the workbook and the stream are closed only after
            // the file is complete.
            workbook.write(out);
        }
        return file;
    }
}
