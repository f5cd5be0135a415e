/*
 * Builds this worksheet's referenced-area groups when the extension is attached. It walks every
 * worksheet of the spreadsheet and takes its formula groups. For each reference and area reference
 * in a group's formula, it resolves the target from each of the group's cells. Targets that land
 * on this worksheet are merged into one bounding area, which becomes the key.
 * getGroupsReferencedByGroup later scans these groups for a given formula group.
 */
package at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.referencebased;

import at.ixdavan.ist.spreadsheet.abstraction.location.Area;
import at.ixdavan.ist.spreadsheet.abstraction.location.AreaPosition;
import at.ixdavan.ist.spreadsheet.abstraction.location.Position;
import at.ixdavan.ist.spreadsheet.abstraction.location.reference.AreaReference;
import at.ixdavan.ist.spreadsheet.abstraction.location.reference.Reference;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.extension.worksheet.WorksheetExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroupExtension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The areas of this worksheet that formula groups, of any worksheet, reference: each reference of
 * a group's formula, followed from all the group's cells, spans one area; groups referencing the
 * same area share its ReferencebasedGroup.
 */
public class ReferencebasedGroupingExtension extends WorksheetExtension {
    /**
     * Keyed by Area, so the map relies on Area equality. The LinkedHashMap keeps first-seen order
     * for getGroupSet.
     */
    private final Map<Area, ReferencebasedGroup> groups = new LinkedHashMap<>();

    @Override
    protected void onExtensionAttached() {
        // The loop includes this worksheet, so references within the sheet count as well as those
        // from other sheets.
        for (Worksheet referring : worksheet.getSpreadsheet().getWorksheets()) {
            PartitionedFormulaGroupExtension extension = (PartitionedFormulaGroupExtension) referring.getExtension(PartitionedFormulaGroupExtension.class);
            for (PartitionedFormulaGroup group : extension.getGroupSet()) {
                for (Reference reference : group.getFormula().getReferences()) {
                    // Each single-cell target becomes a one-cell area, so it can be merged the
                    // same way as area references.
                    addReferencedArea(group, group.getCells().stream().map(cell -> {
                        Position target = reference.processTargetPosition(cell.getPosition());
                        return new AreaPosition(target.getWorksheet(), new Area(target.getCoordinates()));
                    }).toList());
                }
                for (AreaReference areaReference : group.getFormula().getAreaReferences()) {
                    addReferencedArea(group, group.getCells().stream().map(cell -> areaReference.processTargetAreaPosition(cell.getPosition())).toList());
                }
            }
        }
    }

    private void addReferencedArea(PartitionedFormulaGroup group, List<AreaPosition> targets) {
        // A group without cells gives no targets and is skipped. Only the first target's worksheet
        // is tested against this one.
        if (targets.isEmpty() || targets.getFirst().getWorksheet() != worksheet) {
            return;
        }
        Area area = new Area(targets.getFirst().getArea());
        // combine widens the area to span each target; for example, targets A1, A2 and A3 give
        // A1:A3.
        targets.forEach(target -> area.combine(target.getArea()));
        // Groups whose merged areas are equal share one ReferencebasedGroup. Because
        // referringGroups is a set, a group that adds the same area twice is recorded once.
        groups.computeIfAbsent(area, a -> new ReferencebasedGroup(new AreaPosition(worksheet, a))).getReferringGroups().add(group);
    }

    public Collection<ReferencebasedGroup> getGroupSet() {
        // Returns the map's live values view in insertion order.
        return groups.values();
    }

    /**
     * @return the groups of this worksheet that the formula group references
     */
    public Collection<ReferencebasedGroup> getGroupsReferencedByGroup(PartitionedFormulaGroup group) {
        // Scans every group linearly and returns a new list, which is empty when the group
        // references nothing on this worksheet.
        List<ReferencebasedGroup> referenced = new ArrayList<>();
        for (ReferencebasedGroup referencebasedGroup : groups.values()) {
            if (referencebasedGroup.getReferringGroups().contains(group)) {
                referenced.add(referencebasedGroup);
            }
        }
        return referenced;
    }
}
