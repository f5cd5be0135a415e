/*
 * Tests the viewer layer on the analysed groups workbook. It checks the indication sets, relation
 * sets and warning maps built from the table sheet, then the Swing panels that show them. A
 * SpreadsheetPane is built for the workbook and driven through display-mode, selection,
 * background, mouseover and warning changes. Mouse input is simulated by calling the panels'
 * listeners directly. A last test runs Application.main without a readable file and checks that
 * only the usage line is printed.
 */
package at.ixdavan.ist.spreadsheet.gui;

import at.ixdavan.ist.spreadsheet.TestSpreadsheets;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Spreadsheet;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.analysis.corpus.EvaluationMode;
import at.ixdavan.ist.spreadsheet.application.Application;
import at.ixdavan.ist.spreadsheet.gui.panel.spreadsheet.SpreadsheetPane;
import at.ixdavan.ist.spreadsheet.gui.panel.spreadsheet.worksheet.WorksheetPanel;
import at.ixdavan.ist.spreadsheet.gui.panel.spreadsheet.worksheet.cell.CellPanel;
import at.ixdavan.ist.spreadsheet.gui.panel.spreadsheet.worksheet.cell.ContentCellPanel;
import at.ixdavan.ist.spreadsheet.gui.panel.spreadsheet.worksheet.cell.HeaderCellPanel;
import at.ixdavan.ist.spreadsheet.gui.util.datastructures.BackgroundIndicationSets;
import at.ixdavan.ist.spreadsheet.gui.util.datastructures.CellRelationSet;
import at.ixdavan.ist.spreadsheet.gui.util.datastructures.CellSetRelation;
import at.ixdavan.ist.spreadsheet.gui.util.datastructures.CellWarningMap;
import at.ixdavan.ist.spreadsheet.gui.util.datastructures.GroupWarningMap;
import at.ixdavan.ist.spreadsheet.gui.util.datastructures.IBackgroundIndication;
import at.ixdavan.ist.spreadsheet.gui.util.indication.BackgroundIndicationMode;
import at.ixdavan.ist.spreadsheet.gui.util.indication.MouseoverIndicationMode;
import at.ixdavan.ist.spreadsheet.gui.util.indication.WarningIndicationMode;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static at.ixdavan.ist.spreadsheet.TestSpreadsheets.cell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ViewerTest {
    @TempDir
    Path tmp;

    /**
     * Both fields are rebuilt before each test from a fresh temporary workbook analysed in
     * complete smell mode. The table field is the first sheet.
     */
    private Spreadsheet spreadsheet;
    private Worksheet table;

    @BeforeEach
    void analyse() throws Exception {
        spreadsheet = TestSpreadsheets.analyse(TestSpreadsheets.groups(tmp.toFile()), EvaluationMode.SMELLS_COMPLETE);
        table = spreadsheet.getWorksheets().getFirst();
    }

    private static String a1(Cell cell) {
        return cell.getCoordinates().toA1DebugString();
    }

    private static String a1s(java.util.Collection<Cell> cells) {
        return cells.stream().map(ViewerTest::a1).collect(Collectors.joining(" "));
    }

    /**
     * Renders each background indication as its cell addresses joined by spaces, in the set's
     * iteration order. Assertions on this output therefore fix both grouping and order.
     */
    private static List<String> colored(BackgroundIndicationSets sets) {
        return StreamSupport.stream(sets.spliterator(), false)
                .map(i -> i.getCoordinates().stream().map(c -> c.toA1DebugString()).collect(Collectors.joining(" "))).toList();
    }

    @Test
    void indicationsFollowTheWorksheet() {
        // The relation-based classification gives four sets: the inputs, the D formulas, the E
        // formulas together with the total D5, and all header cells.
        assertEquals(List.of("B2 C2 B3 C3 B4 C4", "D2 D3 D4", "E2 E3 E4 D5", "A1 B1 C1 D1 E1 A2 A3 A4 A5"),
                colored(BackgroundIndicationSets.createForRelationbasedClassification(table)));
        // The partitioned formula groups keep D5 apart from D2:D4. Below, each of the three sets
        // gets a distinct colour.
        assertEquals(List.of("D2 D3 D4", "E2 E3 E4", "D5"), colored(BackgroundIndicationSets.createForPartitionedFormulaGroups(table)));
        assertEquals(5, colored(BackgroundIndicationSets.createForTypebasedGroups(table)).size());
        // Only vertical reference-based groups exist in this table. The horizontal set is empty.
        assertEquals(List.of("B2 B3 B4", "C2 C3 C4", "D2 D3 D4"), colored(BackgroundIndicationSets.createForVerticalRefbasedGroups(table)));
        assertEquals(List.of(), colored(BackgroundIndicationSets.createForHorizontalRefbasedGroups(table)));
        assertEquals(1, colored(BackgroundIndicationSets.createForBlocks(table)).size());
        assertEquals(List.of("A1 B1 A2 A3 A4 C1 D1 A5 E1"), colored(BackgroundIndicationSets.createForBlockbasedHeaders(table)));
        Set<Color> colors = StreamSupport.stream(BackgroundIndicationSets.createForPartitionedFormulaGroups(table).spliterator(), false)
                .map(IBackgroundIndication::getColor).collect(Collectors.toSet());
        assertEquals(3, colors.size());

        // The first relation is for D2. It is affected by its inputs B2 and C2 and affects the
        // total in D5.
        CellSetRelation d3 = CellRelationSet.createFromWorksheet(table).iterator().next();
        assertEquals("D2", a1s(d3.getBaseCells()));
        assertEquals("B2 C2", a1s(d3.getAffectedByCells()));
        assertEquals("D5", a1s(d3.getAffectingCells()));
        // At group level, the first relation covers the whole numeric input area as what it is
        // affected by, and D5 as what it affects.
        CellSetRelation net = CellRelationSet.createFromGroupReferences(table).iterator().next();
        assertEquals("B2 B3 B4 C2 C3 C4", a1s(net.getAffectedByCells()));
        assertEquals("D5", a1s(net.getAffectingCells()));
        // Maps each relation's base cells to its header cells. The numeric group's headers are B1,
        // C1 and A2 to A4.
        Map<String, String> groupHeaders = StreamSupport.stream(CellRelationSet.createForGroupHeaders(table).spliterator(), false)
                .collect(Collectors.toMap(r -> a1s(r.getBaseCells()), r -> a1s(r.getAffectedByCells())));
        assertEquals("B1 C1 A2 A3 A4", groupHeaders.get("B2 B3 B4 C2 C3 C4"));

        CellWarningMap smells = CellWarningMap.createFromCellSmells(table);
        // B1 carries a pattern-finder column smell and D5 a long calculation chain, while B3 has
        // no entry. Each map's string form is passed along so a failure shows it.
        assertTrue(smells.get(cell(table, "B1")).contains("CELL_SMELL_CUNHA_PATTERN_FINDER_COLUMN"), smells.toString());
        assertTrue(smells.get(cell(table, "D5")).contains("FORMULACELL_SMELL_HERMANS_LONG_CALCULATION_CHAIN"), smells.toString());
        assertNull(smells.get(cell(table, "B3")));
        GroupWarningMap groupSmells = GroupWarningMap.createFromGroupSmells(table);
        // Finds the warning of the first group whose cells include the given address, or null if
        // no group contains it.
        Function<String, String> groupWarning = address -> groupSmells.entrySet().stream()
                .filter(e -> e.getKey().getCells().contains(cell(table, address))).map(Map.Entry::getValue).findFirst().orElse(null);
        assertTrue(groupWarning.apply("D5").contains("FORMULAGROUP_SMELL_HERMANS_LONG_CALCULATION_CHAIN"));
        // These are the tooltip texts of the info maps, built from cell references, type-based
        // groups, blocks and reference-based groups.
        assertEquals("References: Table!B2, Table!C2", CellWarningMap.createFromCellReferences(table).get(cell(table, "D2")));
        assertEquals("NUMERIC group Table!B2:C4", CellWarningMap.createFromTypebasedGroupSpatialInformation(table).get(cell(table, "C3")));
        assertEquals("Block Table!A1:E5", CellWarningMap.createFromAdjacencybasedGroupSpatialInformation(table).get(cell(table, "A1")));
        assertTrue(CellWarningMap.createFromReferencebasedGroups(table).get(cell(table, "B3")).startsWith("Referenced area Table!B2:B4 (VERTICAL) by Table!D2:D4, Table!E2:E4"));
    }

    private static List<ContentCellPanel> contentPanels(WorksheetPanel panel) {
        // Keeps only the content cell panels among the worksheet panel's components, dropping the
        // header panels.
        return Arrays.stream(panel.getComponents()).filter(c -> c instanceof ContentCellPanel).map(c -> (ContentCellPanel) c).toList();
    }

    private static ContentCellPanel panelOf(WorksheetPanel panel, String a1) {
        // Panels without a cell are skipped. orElseThrow makes a missing address fail the test at
        // once.
        return contentPanels(panel).stream().filter(p -> p.getCell() != null && a1(p.getCell()).equals(a1)).findFirst().orElseThrow();
    }

    private static void mouse(ContentCellPanel panel, int id, int button) {
        // The event arguments are source, id, time 0, no modifiers, position (1,1), one click, no
        // popup trigger and the given button.
        MouseEvent event = new MouseEvent(panel, id, 0, 0, 1, 1, 1, false, button);
        Arrays.stream(panel.getMouseListeners()).forEach(listener -> {
            switch (id) {
                case MouseEvent.MOUSE_CLICKED -> listener.mouseClicked(event);
                case MouseEvent.MOUSE_ENTERED -> listener.mouseEntered(event);
                // Any id that is neither a click nor an enter is sent to mouseExited.
                default -> listener.mouseExited(event);
            }
        });
    }

    @Test
    void worksheetPanelShowsAndMarksTheCells() {
        // No context information frame exists before any pane is built.
        assertNull(Application.getInstance().getContextInformationFrame());
        SpreadsheetPane pane = new SpreadsheetPane(spreadsheet);
        // The workbook has three sheets, so the pane has three tabs. The first sheet's 5×5 table
        // gives 25 content panels.
        assertEquals(3, pane.getTabCount());
        WorksheetPanel panel = pane.getWorksheetPanels().getFirst();
        assertEquals(25, contentPanels(panel).size());
        // One corner panel plus five column header panels and five row header panels.
        assertEquals(1 + 5 + 5, Arrays.stream(panel.getComponents()).filter(c -> c instanceof HeaderCellPanel).count());

        ContentCellPanel d3 = panelOf(panel, "D3");
        // In value mode D3 shows 20. In formula mode it shows the parenthesised formula. In R1C1
        // mode, B3 and C3 become RC[-2] and RC[-1], two and one columns to the left of D.
        assertEquals("20", d3.getText());
        pane.setFormulaDisplayMode(SpreadsheetPane.FormulaDisplayMode.FORMULA);
        assertEquals("=(B3*C3)", d3.getText());
        pane.setReferenceDisplayMode(SpreadsheetPane.ReferenceDisplayMode.R1C1);
        assertEquals("=(RC[-2]*RC[-1])", d3.getText());

        // A left click selects the cell and records it as the panel's selected cell. A right click
        // clears both.
        mouse(d3, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1);
        assertTrue(d3.isSelected());
        assertEquals(d3.getCell(), panel.getSelectedCell());
        mouse(d3, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON3);
        assertFalse(d3.isSelected());
        assertNull(panel.getSelectedCell());

        ContentCellPanel b3 = panelOf(panel, "B3");
        pane.changeBackgroundIndication(BackgroundIndicationMode.FORMULA_GROUPS);
        // Formula-group colouring reaches the formula cell D3 but not the input B3. Switching to
        // NONE restores the default colour.
        assertNotEquals(CellPanel.DEFAULT_BACKGROUND_COLOR, d3.getBackground());
        assertEquals(CellPanel.DEFAULT_BACKGROUND_COLOR, b3.getBackground());
        pane.changeBackgroundIndication(BackgroundIndicationMode.NONE);
        assertEquals(CellPanel.DEFAULT_BACKGROUND_COLOR, d3.getBackground());

        // Keeps B3's plain grid border, so later checks can tell whether hovering changed it.
        javax.swing.border.Border grid = b3.getBorder();
        pane.changeMouseoverIndication(MouseoverIndicationMode.CELL_REFERENCES);
        // Hovering D3 in cell-reference mode gives D3 the hovered border and changes the border of
        // B3, which D3 references.
        mouse(d3, MouseEvent.MOUSE_ENTERED, 0);
        assertEquals(CellPanel.BORDER_HOVERED, d3.getBorder());
        assertNotEquals(grid, b3.getBorder());
        // Changing the mouseover mode while D3 is still hovered puts B3's border back and marks D2
        // and D1 differently.
        pane.changeMouseoverIndication(MouseoverIndicationMode.BLOCKBASED_GROUP_HEADERS);
        assertEquals(grid, b3.getBorder());
        assertNotEquals(panelOf(panel, "D2").getBorder(), panelOf(panel, "D1").getBorder());
        // Sends the exit event so the hover state does not carry into the warning checks.
        mouse(d3, MouseEvent.MOUSE_EXITED, 0);

        ContentCellPanel b1 = panelOf(panel, "B1");
        // With cell-smell warnings on, B1 shows a warning whose tooltip names the pattern-finder
        // column smell. B3 shows none, and mode NONE clears B1's warning.
        pane.changeWarningIndication(WarningIndicationMode.CELL_SMELLS);
        assertTrue(b1.hasWarning());
        assertTrue(b1.getToolTipText().contains("PATTERN_FINDER_COLUMN"));
        assertFalse(b3.hasWarning());
        pane.changeWarningIndication(WarningIndicationMode.NONE);
        assertFalse(b1.hasWarning());
    }

    @Test
    void applicationPrintsUsageWithoutAReadableFile() {
        // System.out is redirected by hand and restored in finally, so the usage lines can be
        // counted.
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(printed));
        try {
            Application.main(new String[0]);
            Application.main(new String[]{tmp.resolve("missing.xlsx").toString()});
        } finally {
            System.setOut(out);
        }
        // Running with no arguments and running with a missing file each print USAGE exactly once.
        // Neither creates a main frame.
        assertEquals(2, printed.toString().lines().filter(Application.USAGE::equals).count());
        assertNull(Application.getInstance().getMainFrame());
    }
}
