/*
 * Kinds of cell content; Cell checks FORMULA and BLANK directly.
 */
package at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base;

public enum CellType {
    BLANK,
    BOOLEAN,
    ERROR,
    FORMULA,
    NUMERIC,
    STRING
}
