/*
 * Computes inter-worksheet smell metrics for the worksheet this extension is attached to. The
 * metrics are intimacy (the largest number of references to a single worksheet), feature envy
 * (counts of outgoing references), middleman cells or groups whose formula is only a reference,
 * and counts of formulas or groups that depend on this worksheet. Every metric is a stateless pass
 * that recounts on each call. The sandbox_ variants walk individual formula cells. The others walk
 * groups from PartitionedFormulaGroupExtension or ReferencebasedGroupingExtension, and
 * getExtension's cast result is used unchecked, so those extensions must be attached to the
 * worksheets involved first.
 */
package at.ixdavan.ist.spreadsheet.extension.worksheet.smell;

import at.ixdavan.ist.spreadsheet.abstraction.formula.Formula;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.FormulaTreeNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.operand.location.AreaReferenceNode;
import at.ixdavan.ist.spreadsheet.abstraction.formula.node.operand.location.ReferenceNode;
import at.ixdavan.ist.spreadsheet.abstraction.location.reference.AreaReference;
import at.ixdavan.ist.spreadsheet.abstraction.location.reference.InterWorksheetAreaReference;
import at.ixdavan.ist.spreadsheet.abstraction.location.reference.InterWorksheetReference;
import at.ixdavan.ist.spreadsheet.abstraction.location.reference.Reference;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.CellType;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.extension.worksheet.WorksheetExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.abstraction.AreapositionbackedGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.referencebased.ReferencebasedGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.referencebased.ReferencebasedGroupingExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroupExtension;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InterWorksheetSmellExtension extends WorksheetExtension {
    /**
     * Nothing is precomputed on attach, so every metric reads the worksheet's current cells and
     * groups when it is called.
     */
    @Override
    protected void onExtensionAttached() {
    }

    /**
     * Tallies referred cells per worksheet over all formula cells and returns the highest tally.
     * References into this worksheet itself are not filtered out here, so a sheet that refers only
     * to its own cells still yields a nonzero result.
     */
    public int sandbox_getMaximumIntimacy() {
        Map<Worksheet, Integer> intimacyMap = new HashMap<>();

        // count references grouped by referred worksheet
        for (Cell formulaCell : worksheet.getCellsOfType(CellType.FORMULA)) {
            for (Cell referredCell : formulaCell.getReferences()) {
                Worksheet referredWorksheet = referredCell.getWorksheet();

                // Read-or-zero followed by put increments the tally for the referred worksheet.
                int currentIntimacy = 0;
                if(intimacyMap.containsKey(referredWorksheet))
                    currentIntimacy = intimacyMap.get(referredWorksheet);

                intimacyMap.put(referredWorksheet, currentIntimacy+1);
            }
        }

        // get the maximum intimacy count
        int maximum = 0;
        // An empty map, for example from a sheet without formulas, leaves the result at 0.
        for(Worksheet worksheet : intimacyMap.keySet()) {
            maximum = Math.max(maximum, intimacyMap.get(worksheet));
        }

        return maximum;
    }

    /**
     * Applies the same intimacy idea per PartitionedFormulaGroup, counting each group's formula
     * once. Example: one group formula with Sheet2!A1, Sheet2!B1 and Sheet3!A1:A5 gives Sheet2 = 2
     * and Sheet3 = 1, so the result is 2.
     */
    public int getGroupMaximumIntimacy() {
        Map<Worksheet, Integer> intimacyMap = new HashMap<>();

        // The cast result is dereferenced without a null check, so
        // PartitionedFormulaGroupExtension must already be attached to this worksheet.
        PartitionedFormulaGroupExtension groupExtension = (PartitionedFormulaGroupExtension)worksheet.getExtension(PartitionedFormulaGroupExtension.class);

        for(PartitionedFormulaGroup group : groupExtension.getGroupSet()) {
            Formula formula = group.getFormula();

            // get maximum intimacy
            // single cell reference intimacy
            for(Reference reference : formula.getReferences()) {
                Worksheet referredWorksheet;
                // Intra references resolve to the group's own worksheet. Anything else is treated
                // as an InterWorksheetReference, and the cast throws ClassCastException if it is
                // not one.
                if(reference.isIntraWorksheetReference())
                    referredWorksheet = group.getWorksheet();
                else {
                    InterWorksheetReference interWorksheetReference = (InterWorksheetReference)reference;
                    referredWorksheet = interWorksheetReference.getTargetPosition().getWorksheet();
                }

                int currentIntimacy = 0;
                if(intimacyMap.containsKey(referredWorksheet))
                    currentIntimacy = intimacyMap.get(referredWorksheet);

                intimacyMap.put(referredWorksheet, currentIntimacy+1);
            }

            // area reference intimacy
            for(AreaReference areaReference : formula.getAreaReferences()) {
                Worksheet referredWorksheet;
                if(areaReference.isIntraWorksheetReference())
                    referredWorksheet = group.getWorksheet();
                else {
                    InterWorksheetAreaReference interWorksheetAreaReference = (InterWorksheetAreaReference)areaReference;
                    referredWorksheet = interWorksheetAreaReference.getTargetAreaPosition().getWorksheet();
                }

                int currentIntimacy = 0;
                if(intimacyMap.containsKey(referredWorksheet))
                    currentIntimacy = intimacyMap.get(referredWorksheet);

                intimacyMap.put(referredWorksheet, currentIntimacy+1);
            }
        }

        // get the maximum intimacy count
        int maximum = 0;
        for(Worksheet worksheet : intimacyMap.keySet()) {
            // Self-references are tallied above but skipped here, so only other worksheets can set
            // the maximum.
            if(worksheet.equals(this.worksheet))
                continue;

            maximum = Math.max(maximum, intimacyMap.get(worksheet));
        }

        return maximum;
    }

    /**
     * Computes the per-cell counterpart of getGroupMaximumIntimacy. Every formula cell's own
     * formula is counted, so cells that share one formula pattern each add their references.
     */
    public int sandbox_getMaximumIntimacy_perReference() throws Exception {
        Map<Worksheet, Integer> intimacyMap = new HashMap<>();

        // count references grouped by referred worksheet
        // get maximum intimacy
        // single cell reference intimacy
        for (Cell formulaCell : worksheet.getCellsOfType(CellType.FORMULA)) {
            Formula formula = formulaCell.getFormula();
            for(Reference reference : formula.getReferences()) {
                Worksheet referredWorksheet;
                // Intra references are mapped to this.worksheet so that the filter in the maximum
                // loop drops them.
                if(reference.isIntraWorksheetReference())
                    referredWorksheet = this.worksheet;
                else {
                    InterWorksheetReference interWorksheetReference = (InterWorksheetReference)reference;
                    referredWorksheet = interWorksheetReference.getTargetPosition().getWorksheet();
                }

                int currentIntimacy = 0;
                if(intimacyMap.containsKey(referredWorksheet))
                    currentIntimacy = intimacyMap.get(referredWorksheet);

                intimacyMap.put(referredWorksheet, currentIntimacy+1);
            }

            // area reference intimacy
            for(AreaReference areaReference : formula.getAreaReferences()) {
                Worksheet referredWorksheet;
                if(areaReference.isIntraWorksheetReference())
                    referredWorksheet = this.worksheet;
                else {
                    InterWorksheetAreaReference interWorksheetAreaReference = (InterWorksheetAreaReference)areaReference;
                    referredWorksheet = interWorksheetAreaReference.getTargetAreaPosition().getWorksheet();
                }

                int currentIntimacy = 0;
                if(intimacyMap.containsKey(referredWorksheet))
                    currentIntimacy = intimacyMap.get(referredWorksheet);

                intimacyMap.put(referredWorksheet, currentIntimacy+1);
            }
        }

        // get the maximum intimacy count
        int maximum = 0;
        for(Worksheet worksheet : intimacyMap.keySet()) {
            if(worksheet.equals(this.worksheet))
                continue;

            maximum = Math.max(maximum, intimacyMap.get(worksheet));
        }

        return maximum;
    }

    /**
     * Counts every referred cell of every formula cell with no worksheet filter, so references to
     * this worksheet's own cells are included.
     */
    public int sandbox_getFeatureEnvy() {
        int count = 0;

        for(Cell formulaCell : worksheet.getCellsOfType(CellType.FORMULA)) {
            for(Cell referredCell : formulaCell.getReferences()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Counts, one per reference, every inter-worksheet single or area reference in each group
     * formula whose target is a different worksheet. Example: a formula with Sheet2!A1 and
     * Sheet2!B1:B4 adds 2.
     */
    public int getGroupFeatureEnvy() {
        int count = 0;

        PartitionedFormulaGroupExtension groupExtension = (PartitionedFormulaGroupExtension)worksheet.getExtension(PartitionedFormulaGroupExtension.class);

        for(PartitionedFormulaGroup group : groupExtension.getGroupSet()) {
            Formula formula = group.getFormula();

            for(Reference reference : formula.getReferences()) {
                if(reference.isInterWorksheetReference()) {
                    InterWorksheetReference interWorksheetReference = (InterWorksheetReference)reference;
                    Worksheet referredWorksheet = interWorksheetReference.getTargetPosition().getWorksheet();

                    // An inter-worksheet reference can name this worksheet itself, and such a
                    // reference is not counted as envy.
                    if(!referredWorksheet.equals(worksheet))
                        count++;
                }
            }

            for(AreaReference areaReference : formula.getAreaReferences()) {
                if(areaReference.isInterWorksheetReference()) {
                    InterWorksheetAreaReference interWorksheetAreaReference = (InterWorksheetAreaReference)areaReference;
                    Worksheet referredWorksheet = interWorksheetAreaReference.getTargetAreaPosition().getWorksheet();

                    if(!referredWorksheet.equals(worksheet))
                        count++;
                }
            }
        }

        return count;
    }

    /**
     * Applies the same rule as getGroupFeatureEnvy to each formula cell's own formula instead of
     * each group's shared formula.
     */
    public int sandbox_getFeatureEnvy_perReference() throws Exception {
        int count = 0;

        for(Cell formulaCell : worksheet.getCellsOfType(CellType.FORMULA)) {
            Formula formula = formulaCell.getFormula();

            for(Reference reference : formula.getReferences()) {
                if(reference.isInterWorksheetReference()) {
                    InterWorksheetReference interWorksheetReference = (InterWorksheetReference)reference;
                    Worksheet referredWorksheet = interWorksheetReference.getTargetPosition().getWorksheet();

                    if(!referredWorksheet.equals(worksheet))
                        count++;
                }
            }

            for(AreaReference areaReference : formula.getAreaReferences()) {
                if(areaReference.isInterWorksheetReference()) {
                    InterWorksheetAreaReference interWorksheetAreaReference = (InterWorksheetAreaReference)areaReference;
                    Worksheet referredWorksheet = interWorksheetAreaReference.getTargetAreaPosition().getWorksheet();

                    if(!referredWorksheet.equals(worksheet))
                        count++;
                }
            }
        }

        return count;
    }

    /**
     * Counts formula cells that isMiddleman accepts.
     */
    public int sandbox_countMiddlemanCells() throws Exception {
        int count = 0;

        for(Cell formulaCell : worksheet.getCellsOfType(CellType.FORMULA)) {
            if(isMiddleman(formulaCell))
                count++;
        }

        return count;
    }

    /**
     * Counts middleman groups that refer to at least one group and whose referenced groups are all
     * middlemen as well. A middleman group with no referenced groups is not counted.
     */
    public int countMiddlemanGroups() throws Exception {
        int count = 0;

        PartitionedFormulaGroupExtension groupExtension = (PartitionedFormulaGroupExtension)worksheet.getExtension(PartitionedFormulaGroupExtension.class);

        for(PartitionedFormulaGroup group : groupExtension.getGroupSet()) {
            if(isMiddleManGroup(group)) {
                if(groupExtension.hasReferencedGroups(group)) {
                    boolean onlyRefersToMiddlemen = true;

                    for(PartitionedFormulaGroup referredGroup : groupExtension.getReferencedGroups(group)) {
                        // &= evaluates every referenced group, and a single non-middleman turns
                        // the flag false for good.
                        onlyRefersToMiddlemen &= isMiddleManGroup(referredGroup);
                    }

                    if(onlyRefersToMiddlemen)
                        count++;
                }
            }
        }

        return count;
    }

    /**
     * A cell is a middleman when its formula's root node is a reference or an area reference, so a
     * function or operator at the root excludes it. Null cells and non-formula cells return false.
     */
    private boolean isMiddleman(Cell cell) throws Exception {
        if(cell == null)
            return false;

        if(!cell.isFormulaCell())
            return false;

        Formula formula = cell.getFormula();
        FormulaTreeNode node = formula.getRootNode();

        if(!(node instanceof ReferenceNode) && !(node instanceof AreaReferenceNode))
            return false;

        return true;
    }

    /**
     * Applies the same root-node test to a group's shared formula, and a null group returns false.
     */
    private boolean isMiddleManGroup(PartitionedFormulaGroup group) {
        if(group == null)
            return false;

        Formula formula = group.getFormula();
        FormulaTreeNode node = formula.getRootNode();

        if(!(node instanceof ReferenceNode) && !(node instanceof AreaReferenceNode))
            return false;

        return true;
    }

    /**
     * Sums incoming references over all cells of this worksheet. One formula referring to three
     * cells here adds 3, and referring cells on this same worksheet count as well.
     */
    public int sandbox_countChangingFormulas() {
        int count = 0;

        for(Cell cell : worksheet.getCells()) {
            for(Cell referringCell : cell.getIncomingReferences()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Collects the distinct worksheets of cells that refer into this worksheet. This worksheet
     * itself is in the set when any of its cells refers to its own cells.
     */
    public int sandbox_countChangingWorksheets() {
        Set<Worksheet> connectedWorksheets = new HashSet<>();

        for(Cell cell : worksheet.getCells()) {
            for(Cell referringCell : cell.getIncomingReferences()) {
                connectedWorksheets.add(referringCell.getWorksheet());
            }
        }

        return connectedWorksheets.size();
    }

    /**
     * Walks this worksheet's reference-based groups and counts each group that refers to them and
     * lies outside this worksheet.
     */
    public int countChangingFormulaGroups() {
        int count = 0;

        // Every worksheet other than this.worksheet is skipped, so only this worksheet's own
        // reference-based groups are examined.
        for(Worksheet worksheet : this.worksheet.getSpreadsheet().getWorksheets()) {
            if(!worksheet.equals(this.worksheet))
                continue;

            ReferencebasedGroupingExtension groupExtension = (ReferencebasedGroupingExtension)worksheet.getExtension(ReferencebasedGroupingExtension.class);
            for(ReferencebasedGroup group : groupExtension.getGroupSet()) {

                // A referring group is counted once per group it refers to here, so one outside
                // group referring to two groups here adds 2.
                for(AreapositionbackedGroup referringGroup : group.getReferringGroups()) {
                    if(!referringGroup.getWorksheet().equals(this.worksheet))
                        count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts from the referring side. It walks the partitioned formula groups of every other
     * worksheet and counts each inter-worksheet single or area reference that targets this
     * worksheet, one per reference. Each of those worksheets needs a
     * PartitionedFormulaGroupExtension attached.
     */
    public int countChangingFormulaGroupsV2() {
        int count = 0;

        for(Worksheet worksheet : this.worksheet.getSpreadsheet().getWorksheets()) {
            if(worksheet.equals(this.worksheet))
                continue;

            PartitionedFormulaGroupExtension groupExtension = (PartitionedFormulaGroupExtension)worksheet.getExtension(PartitionedFormulaGroupExtension.class);
            for(PartitionedFormulaGroup group : groupExtension.getGroupSet()) {
                Formula formula = group.getFormula();

                for(Reference reference : formula.getReferences()) {
                    if(reference.isInterWorksheetReference()) {
                        InterWorksheetReference interWorksheetReference = (InterWorksheetReference)reference;
                        Worksheet referredWorksheet = interWorksheetReference.getTargetPosition().getWorksheet();

                        if(referredWorksheet.equals(this.worksheet))
                            count++;
                    }
                }

                for(AreaReference areaReference : formula.getAreaReferences()) {
                    if(areaReference.isInterWorksheetReference()) {
                        InterWorksheetAreaReference interWorksheetAreaReference = (InterWorksheetAreaReference)areaReference;
                        Worksheet referredWorksheet = interWorksheetAreaReference.getTargetAreaPosition().getWorksheet();

                        if(referredWorksheet.equals(this.worksheet))
                            count++;
                    }
                }
            }
        }

        return count;
    }
}
