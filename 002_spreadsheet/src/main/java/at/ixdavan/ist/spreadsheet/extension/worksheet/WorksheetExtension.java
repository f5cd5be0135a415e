package at.ixdavan.ist.spreadsheet.extension.worksheet;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;

/**
 * Information derived from a worksheet, computed when Worksheet.getExtension first attaches it.
 */
public abstract class WorksheetExtension {
    protected Worksheet worksheet;

    /**
     * The worksheet is set first so that onExtensionAttached can read it.
     */
    public void attachTo(Worksheet worksheet) {
        this.worksheet = worksheet;
        onExtensionAttached();
    }

    /**
     * Computes the derived information; runs once per attachTo.
     */
    protected abstract void onExtensionAttached();
}
