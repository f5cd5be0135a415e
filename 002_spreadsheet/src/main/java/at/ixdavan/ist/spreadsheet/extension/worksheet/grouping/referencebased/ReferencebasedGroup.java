package at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.referencebased;

import at.ixdavan.ist.spreadsheet.abstraction.location.Area;
import at.ixdavan.ist.spreadsheet.abstraction.location.AreaPosition;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.abstraction.AreapositionbackedGroup;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An area that formula groups reference, with those groups.
 */
public class ReferencebasedGroup extends AreapositionbackedGroup {
    /**
     * Keeps referring groups in first-seen order, each once however often it references the area.
     */
    private final Set<AreapositionbackedGroup> referringGroups = new LinkedHashSet<>();

    public ReferencebasedGroup(AreaPosition areaPosition) {
        super(areaPosition);
    }

    /**
     * The live set; ReferencebasedGroupingExtension adds to it.
     */
    public Set<AreapositionbackedGroup> getReferringGroups() {
        return referringGroups;
    }

    /**
     * @return HORIZONTAL for an area with more columns than rows, VERTICAL for one with more rows,
     * BALANCED otherwise
     */
    public Area.Orientation getOrientation() {
        return getAreaPosition().getArea().getOrientation();
    }
}
