/*
 * Checks the model that POIReader builds from workbooks which TestSpreadsheets writes into a JUnit
 * temporary folder. It covers cell types and values, shared formulas and their R1C1 form, formula
 * trees, reference lists in both directions, read failures, and the per-row and per-column
 * statistics extension. Each test writes its own file, so the tests share no state. The reader
 * test runs twice, once for xlsx and once for xls, with the same assertions.
 */
package at.ixdavan.ist.spreadsheet.abstraction;

import at.ixdavan.ist.spreadsheet.TestSpreadsheets;
import at.ixdavan.ist.spreadsheet.abstraction.formula.Formula;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.function.FunctionNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.operand.location.ReferenceNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.operator.OperatorNode;
import at.ixdavan.ist.spreadsheet.abstraction.location.reference.InterWorksheetAreaReference;
import at.ixdavan.ist.spreadsheet.abstraction.location.reference.InterWorksheetReference;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.CellType;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Spreadsheet;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.extension.worksheet.smell.StatisticModelsExtension;
import at.ixdavan.ist.spreadsheet.util.OnlineVarianceCalculator;
import at.ixdavan.ist.spreadsheet.util.poi.POIReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static at.ixdavan.ist.spreadsheet.TestSpreadsheets.cell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SpreadsheetModelTest {
    /**
     * JUnit injects a fresh temporary directory for each test, and the generated workbooks are
     * written into it.
     */
    @TempDir
    Path tmp;

    /**
     * Keeps only the text before the first space of each cell's toString, which the assertions
     * expect to be the qualified address such as Data!D2. The list keeps the collection's order,
     * so reference order matters in the comparisons.
     */
    private static List<String> names(java.util.Collection<Cell> cells) {
        return cells.stream().map(Cell::toString).map(s -> s.split(" ")[0]).toList();
    }

    @Test
    void readerReadsXlsxAndXls() throws Exception {
        for (boolean xlsx : List.of(true, false)) {
            Spreadsheet spreadsheet = POIReader.readFromFile(TestSpreadsheets.sample(tmp.toFile(), xlsx).getPath());
            Worksheet data = spreadsheet.getWorksheets().get(0);
            Worksheet summary = spreadsheet.getWorksheets().get(1);

            assertEquals(CellType.STRING, cell(data, "A1").getCellType());
            assertEquals(2.0, cell(data, "B2").getValue());
            assertEquals(Boolean.TRUE, cell(data, "C5").getValue());
            assertEquals(CellType.ERROR, cell(data, "B6").getCellType());
            assertEquals("#DIV/0!", cell(data, "B6").getValue());
            // D5 sums D2:D4, which the writer evaluated before saving: 2*3 + 4*5 + 6*1 = 6 + 20 +
            // 6 = 32.
            assertEquals(32.0, cell(data, "D5").getValue());
            assertTrue(cell(data, "D3").getComment().contains("FAULTY"));

            // D2 to D4 differ in A1 form but share the R1C1 form RC[-2]*RC[-1]. The reader is
            // therefore expected to give all three cells one Formula instance, and the worksheet's
            // formula map lists its cells in row order.
            Formula copied = cell(data, "D2").getFormula();
            assertSame(copied, cell(data, "D3").getFormula());
            assertSame(copied, cell(data, "D4").getFormula());
            assertEquals(List.of(cell(data, "D2"), cell(data, "D3"), cell(data, "D4")), data.getFormulaMap().get(copied));
            assertEquals("=(RC[-2]*RC[-1])", copied.getR1C1String());
            assertInstanceOf(OperatorNode.class, copied.getRootNode());
            assertInstanceOf(ReferenceNode.class, copied.getRootNode().getChildren().getFirst());
            // The absolute $B$2 becomes R2C2 while the relative D2 stays RC[-1]. References come
            // out in formula order, D2 before B2.
            assertEquals("=(RC[-1]*R2C2)", cell(data, "E2").getFormula().getR1C1String());
            assertEquals(List.of("Data!D2", "Data!B2"), names(cell(data, "E2").getReferences()));
            assertInstanceOf(FunctionNode.class, cell(data, "D5").getFormula().getRootNode());
            assertEquals(List.of("Data!D2", "Data!D3", "Data!D4"), names(cell(data, "D5").getReferences()));

            // G1 holds nothing in the file. It exists in the model only as the target of F1's =G1
            // and carries that single incoming reference.
            Cell empty = cell(data, "G1");
            assertEquals(CellType.BLANK, empty.getCellType());
            assertEquals(List.of(cell(data, "F1")), List.copyOf(empty.getIncomingReferences()));

            Formula interWorksheet = cell(summary, "B2").getFormula();
            assertInstanceOf(InterWorksheetAreaReference.class, interWorksheet.getAreaReferences().getFirst());
            assertInstanceOf(InterWorksheetReference.class, interWorksheet.getReferences().getFirst());
            assertSame(data, ((InterWorksheetReference) interWorksheet.getReferences().getFirst()).getTargetPosition().getWorksheet());
            // The single reference C2 is expected before B2, B3 and B4, the cells expanded from
            // the area, even though the area comes first in the formula text.
            assertEquals(List.of("Data!C2", "Data!B2", "Data!B3", "Data!B4"), names(cell(summary, "B2").getReferences()));
            assertTrue(cell(data, "D5").getIncomingReferences().contains(cell(summary, "B1")));
            assertTrue(cell(data, "B2").getIncomingReferences().containsAll(List.of(cell(data, "D2"), cell(data, "E2"), cell(summary, "B2"))));
        }
    }

    @Test
    void readerThrowsForMissingOrUnreadableFiles() throws Exception {
        // A missing path and a plain-text file with an xlsx name must both surface as IOException.
        assertThrows(IOException.class, () -> POIReader.readFromFile(tmp.resolve("missing.xlsx").toString()));
        File text = Files.writeString(tmp.resolve("text.xlsx"), "no spreadsheet").toFile();
        assertThrows(IOException.class, () -> POIReader.readFromFile(text.getPath()));
    }

    @Test
    void statisticModelsCoverTheNumericCells() throws Exception {
        Worksheet data = POIReader.readFromFile(TestSpreadsheets.sample(tmp.toFile(), true).getPath()).getWorksheets().getFirst();
        // Requesting the extension twice returns the same instance, so its models are built once
        // per worksheet.
        StatisticModelsExtension models = (StatisticModelsExtension) data.getExtension(StatisticModelsExtension.class);
        assertSame(models, data.getExtension(StatisticModelsExtension.class));

        // Column 1 is B, whose numeric cells are the prices 2, 4 and 6. That gives mean 4 and
        // population variance (4 + 0 + 4) / 3 = 8/3.
        OnlineVarianceCalculator priceColumn = models.getColumnModel(1);
        assertEquals(3, priceColumn.getCount());
        assertEquals(4.0, priceColumn.getMean(), 1e-9);
        assertEquals(Math.sqrt(8.0 / 3), priceColumn.getStandardDeviation(), 1e-9);
        // Row 1 is the second row, where only B2 and C2 are plain numbers. Column 3, D, holds a
        // header and formulas, and the test expects no model for it.
        assertEquals(2, models.getRowModel(1).getCount());
        assertNull(models.getColumnModel(3));
    }
}
