/*
 * Builds one tab per worksheet, in the order the spreadsheet returns them, each holding a
 * WorksheetPanel inside a scroll pane. Panels start with value display, A1 notation and no
 * mouseover indication. Every mode method stores nothing here and only forwards the mode to each
 * panel in turn, which keeps all tabs in the same mode.
 */
package at.ixdavan.ist.spreadsheet.gui.panel.spreadsheet;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Spreadsheet;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.gui.panel.spreadsheet.worksheet.WorksheetPanel;
import at.ixdavan.ist.spreadsheet.gui.util.indication.BackgroundIndicationMode;
import at.ixdavan.ist.spreadsheet.gui.util.indication.MouseoverIndicationMode;
import at.ixdavan.ist.spreadsheet.gui.util.indication.WarningIndicationMode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * A tab for each worksheet of a spreadsheet, each holding the worksheet's panel in a scroll pane;
 * the display and indication modes chosen here are passed on to every panel.
 */
public class SpreadsheetPane extends JTabbedPane
{
	/**
	 * Whether formula cells show their value or their formula.
	 */
	public enum FormulaDisplayMode
	{
		/**
		 * Formula cells show their value. Non-formula cells show their value in both modes.
		 */
		VALUE,
		FORMULA
	}

	/**
	 * The notation formulas are shown in.
	 */
	public enum ReferenceDisplayMode
	{
		/**
		 * Only takes effect while formula cells are shown as formulas.
		 */
		A1,
		R1C1
	}

	/**
	 * Filled in the same loop as the tabs, so panel i sits in tab i.
	 */
	private final List<WorksheetPanel> worksheetPanels = new ArrayList<>();

	public SpreadsheetPane(Spreadsheet spreadsheet)
	{
		for (Worksheet worksheet : spreadsheet.getWorksheets())
		{
			WorksheetPanel panel = new WorksheetPanel(worksheet, FormulaDisplayMode.VALUE, ReferenceDisplayMode.A1);
			// Each panel starts with mouseover indication off until changeMouseoverIndication is
			// called on the pane.
			panel.changeMouseoverIndication(MouseoverIndicationMode.NONE);
			worksheetPanels.add(panel);
			addTab(worksheet.getName(), new JScrollPane(panel));
		}
	}

	public List<WorksheetPanel> getWorksheetPanels()
	{
		// Returns the pane's own list, so callers reach the same panel objects the mode methods
		// update.
		return worksheetPanels;
	}

	public void setFormulaDisplayMode(FormulaDisplayMode formulaDisplayMode)
	{
		worksheetPanels.forEach(panel -> panel.setFormulaDisplayMode(formulaDisplayMode));
	}

	public void setReferenceDisplayMode(ReferenceDisplayMode referenceDisplayMode)
	{
		worksheetPanels.forEach(panel -> panel.setReferenceDisplayMode(referenceDisplayMode));
	}

	public void changeBackgroundIndication(BackgroundIndicationMode backgroundIndicationMode)
	{
		worksheetPanels.forEach(panel -> panel.changeBackgroundIndication(backgroundIndicationMode));
	}

	public void changeMouseoverIndication(MouseoverIndicationMode mouseoverIndicationMode)
	{
		worksheetPanels.forEach(panel -> panel.changeMouseoverIndication(mouseoverIndicationMode));
	}

	public void changeWarningIndication(WarningIndicationMode warningIndicationMode)
	{
		worksheetPanels.forEach(panel -> panel.changeWarningIndication(warningIndicationMode));
	}
}
