/*
 * Reads a generated workbook with POIReader and checks what each worksheet extension derives from
 * its first sheet. That sheet is a 5×5 table with a header row, a header column, numeric inputs in
 * B2:C4, formula columns D and E, and a D5 total. The checks cover formula groups, type-based
 * groups, reference-based groups, header blocks, group header assignment and UCheck roles and
 * fences. A second test checks inter-worksheet smell counts on a sample workbook and on the groups
 * workbook. Extensions are fetched with getExtension and cast to their concrete type.
 */
package at.ixdavan.ist.spreadsheet.extension.worksheet;

import at.ixdavan.ist.spreadsheet.TestSpreadsheets;
import at.ixdavan.ist.spreadsheet.abstraction.location.Coordinates;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Spreadsheet;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.extension.worksheet.classification.ucheck.UcheckWorksheetClassificationExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.classification.ucheck.UcheckWorksheetClassificationExtension.Fence;
import at.ixdavan.ist.spreadsheet.extension.worksheet.classification.ucheck.UcheckWorksheetClassificationExtension.Role;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.abstraction.AreapositionbackedGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.referencebased.ReferencebasedGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.referencebased.ReferencebasedGroupingExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroupExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.TypebasedGroupingExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.headerassignation.HeaderExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.headerassignation.TypebasedGroupHeaderAssignationExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.smell.InterWorksheetSmellExtension;
import at.ixdavan.ist.spreadsheet.util.poi.POIReader;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static at.ixdavan.ist.spreadsheet.TestSpreadsheets.cell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class WorksheetExtensionsTest {
    @TempDir
    Path tmp;

    /**
     * Joins the A1 area of each group with single spaces, in the collection's iteration order. The
     * expected strings therefore also pin that order.
     */
    private static String areas(Collection<? extends AreapositionbackedGroup> groups) {
        return groups.stream().map(g -> g.getAreaPosition().getArea().toA1DebugString()).collect(Collectors.joining(" "));
    }

    @Test
    void groupsHeadersAndRolesOfATable() throws Exception {
        // The first sheet of the groups workbook is used as the table for every check in this
        // test.
        Worksheet table = POIReader.readFromFile(TestSpreadsheets.groups(tmp.toFile()).getPath()).getWorksheets().getFirst();

        PartitionedFormulaGroupExtension formulaGroups = (PartitionedFormulaGroupExtension) table.getExtension(PartitionedFormulaGroupExtension.class);
        // D5 forms its own one-cell group, separate from D2:D4, even though it shares the column.
        assertEquals("D2:D4 E2:E4 D5:D5", areas(formulaGroups.getGroupSet()));
        PartitionedFormulaGroup net = formulaGroups.getGroupOfCell(cell(table, "D3"));
        PartitionedFormulaGroup sum = formulaGroups.getGroupOfCell(cell(table, "D5"));
        // The total's group references the net group D2:D4, while the net group references no
        // formula group. Its inputs are plain numbers.
        assertEquals(Set.of(net), formulaGroups.getReferencedGroups(sum));
        assertEquals(Set.of(), formulaGroups.getReferencedGroups(net));

        TypebasedGroupingExtension typeGroups = (TypebasedGroupingExtension) table.getExtension(TypebasedGroupingExtension.class);
        // Type-based groups split the sheet into the label column, the header row, the numeric
        // block, column D including its total, and column E. E5 belongs to none of them, so its
        // lookup gives null.
        assertEquals("A1:A5 B1:E1 B2:C4 D2:D5 E2:E4", areas(typeGroups.getGroupSet()));
        assertNull(typeGroups.getGroupOfCell(cell(table, "E5")));

        ReferencebasedGroupingExtension referenced = (ReferencebasedGroupingExtension) table.getExtension(ReferencebasedGroupingExtension.class);
        // The reference-based group over B2:B4 is picked out by its area text.
        ReferencebasedGroup prices = referenced.getGroupSet().stream().filter(g -> g.getAreaPosition().getArea().toA1DebugString().equals("B2:B4")).findFirst().orElseThrow();
        // Both formula groups in D and E read B2:B4, so both are its referring groups.
        assertEquals(Set.of(net, formulaGroups.getGroupOfCell(cell(table, "E2"))), prices.getReferringGroups());
        // The net group is expected to reference the B2:B4 and C2:C4 groups.
        assertEquals("B2:B4 C2:C4", areas(referenced.getGroupsReferencedByGroup(net)));

        HeaderExtension headers = (HeaderExtension) table.getExtension(HeaderExtension.class);
        // The whole table forms one block. D3 gets column header D1 and row header A3. A header
        // cell such as D1 has no column header of its own, so the lookup returns null.
        assertEquals("A1:E5", areas(headers.getBlocks()));
        assertSame(cell(table, "D1"), headers.getColumnHeaderOfCell(cell(table, "D3")));
        assertSame(cell(table, "A3"), headers.getRowHeaderOfCell(cell(table, "D3")));
        assertNull(headers.getColumnHeaderOfCell(cell(table, "D1")));

        TypebasedGroupHeaderAssignationExtension groupHeaders = (TypebasedGroupHeaderAssignationExtension) table.getExtension(TypebasedGroupHeaderAssignationExtension.class);
        // For the numeric group B2:C4, the assigned headers are the two column headers followed by
        // the three row headers.
        assertEquals("B1 C1 A2 A3 A4", groupHeaders.getHeaderCoordinatesOfGroup(typeGroups.getGroupOfCell(cell(table, "B3"))).stream()
                .map(Coordinates::toA1DebugString).collect(Collectors.joining(" ")));

        UcheckWorksheetClassificationExtension ucheck = (UcheckWorksheetClassificationExtension) table.getExtension(UcheckWorksheetClassificationExtension.class);
        // Row 1 and column A cells are HEADER, inputs are CORE and the total D5 is FOOTER. B3's
        // header list is its column header first, then its row header.
        assertEquals(Role.HEADER, ucheck.getRole(cell(table, "B1")));
        assertEquals(Role.HEADER, ucheck.getRole(cell(table, "A3")));
        assertEquals(Role.CORE, ucheck.getRole(cell(table, "B3")));
        assertEquals(Role.FOOTER, ucheck.getRole(cell(table, "D5")));
        assertEquals(List.of(cell(table, "B1"), cell(table, "A3")), ucheck.getWorksheetHeaders().get(cell(table, "B3")));
        // C1 has only a row fence and A4 only a column fence, while the corner A1 has both. A core
        // cell such as C3 has no map entry at all, rather than an empty set.
        assertEquals(Set.of(Fence.ROW), ucheck.getWorksheetFences().get(cell(table, "C1")));
        assertEquals(Set.of(Fence.COLUMN), ucheck.getWorksheetFences().get(cell(table, "A4")));
        assertEquals(Set.of(Fence.ROW, Fence.COLUMN), ucheck.getWorksheetFences().get(cell(table, "A1")));
        assertNull(ucheck.getWorksheetFences().get(cell(table, "C3")));
    }

    @Test
    void interWorksheetSmellCounts() throws Exception {
        // In the sample workbook, sheet 0 is used as the referenced data sheet and sheet 1 as the
        // summary sheet that reads from it.
        Spreadsheet sample = POIReader.readFromFile(TestSpreadsheets.sample(tmp.toFile(), true).getPath());
        InterWorksheetSmellExtension data = (InterWorksheetSmellExtension) sample.getWorksheets().get(0).getExtension(InterWorksheetSmellExtension.class);
        InterWorksheetSmellExtension summary = (InterWorksheetSmellExtension) sample.getWorksheets().get(1).getExtension(InterWorksheetSmellExtension.class);

        // Intimacy and feature envy show up on the summary side, which reaches into the other
        // sheet, and are 0 on the data sheet. The sandbox variants give their own maxima of 5 and
        // 3.
        assertEquals(3, summary.getGroupMaximumIntimacy());
        assertEquals(5, summary.sandbox_getMaximumIntimacy());
        assertEquals(3, summary.sandbox_getMaximumIntimacy_perReference());
        assertEquals(0, data.getGroupMaximumIntimacy());
        assertEquals(3, summary.getGroupFeatureEnvy());
        assertEquals(0, data.getGroupFeatureEnvy());
        // Middle-man and changing counts fall on the data sheet. The two changing-formula-group
        // variants agree, with 3 on data and 0 on summary.
        assertEquals(1, data.sandbox_countMiddlemanCells());
        assertEquals(17, data.sandbox_countChangingFormulas());
        assertEquals(2, data.sandbox_countChangingWorksheets());
        assertEquals(3, data.countChangingFormulaGroups());
        assertEquals(0, summary.countChangingFormulaGroups());
        assertEquals(3, data.countChangingFormulaGroupsV2());
        assertEquals(0, summary.countChangingFormulaGroupsV2());

        Spreadsheet groups = POIReader.readFromFile(TestSpreadsheets.groups(tmp.toFile()).getPath());
        // In the groups workbook, the third sheet is expected to hold one middle-man group and the
        // second none.
        assertEquals(1, ((InterWorksheetSmellExtension) groups.getWorksheets().get(2).getExtension(InterWorksheetSmellExtension.class)).countMiddlemanGroups());
        assertEquals(0, ((InterWorksheetSmellExtension) groups.getWorksheets().get(1).getExtension(InterWorksheetSmellExtension.class)).countMiddlemanGroups());
    }
}
