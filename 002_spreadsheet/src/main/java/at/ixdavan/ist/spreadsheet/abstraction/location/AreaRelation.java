package at.ixdavan.ist.spreadsheet.abstraction.location;

/**
 * How an area lies to another one, as Area.compareTo gives it.
 */
public enum AreaRelation {
    DISJOINT,
    EXACT,
    SUBSET_OF,
    CONTAINS,
    INTERSECT
}
