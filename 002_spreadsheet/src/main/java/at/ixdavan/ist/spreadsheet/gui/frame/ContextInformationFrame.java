/*
 * A read-only text window. setSelectedCell turns a cell into a multi-line description and shows it
 * from the top. The description gives the address, type and value, the formula in A1 and R1C1
 * form, outgoing and incoming references, and the metric values of the cell, its formula and its
 * worksheet, sorted as text. A null cell shows "No cell".
 */
package at.ixdavan.ist.spreadsheet.gui.frame;

import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;

import java.awt.Dimension;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A window describing the selected cell: its address, type, value, formula, references and metric
 * values.
 */
public class ContextInformationFrame extends JFrame
{
	private final JTextArea text = new JTextArea();

	public ContextInformationFrame()
	{
		super("Cell information");
		text.setEditable(false);
		add(new JScrollPane(text));
		setPreferredSize(new Dimension(420, 500));
		pack();
	}

	public void setSelectedCell(Cell cell)
	{
		text.setText(describe(cell));
		// Puts the caret back at the start so the scroll pane shows the first line of the new
		// description.
		text.setCaretPosition(0);
	}

	private static String describe(Cell cell)
	{
		if (cell == null)
			return "No cell";
		StringBuilder description = new StringBuilder();
		description.append("Address: ").append(cell.getPosition()).append('\n');
		description.append("Type: ").append(cell.getCellType()).append('\n');
		// A null value prints as empty text instead of "null".
		description.append("Value: ").append(cell.getValue() == null ? "" : cell.getValue()).append('\n');
		if (cell.getFormula() != null)
		{
			// The A1 form is rendered relative to the cell's own position and is followed by the
			// R1C1 string.
			description.append("Formula: =").append(cell.getFormula().getRootNode().toFormulaString(cell.getPosition()))
					.append("   ").append(cell.getFormula().getR1C1String()).append('\n');
		}
		description.append("References: ").append(cell.getReferences().stream().map(c -> c.getPosition().toString()).collect(Collectors.joining(", "))).append('\n');
		description.append("Referenced by: ").append(cell.getIncomingReferences().stream().map(c -> c.getPosition().toString()).collect(Collectors.joining(", "))).append('\n');
		description.append("\nMetrics:\n");
		// The null filter drops the formula of cells that have none. The lines of all three
		// holders are merged and sorted as whole strings, so they are ordered by metric name
		// whatever holder they come from.
		Stream.of(cell, cell.getFormula(), cell.getWorksheet())
				.filter(Objects::nonNull)
				.flatMap(holder -> holder.getMetricValues().entrySet().stream())
				.map(e -> e.getKey().getName() + ": " + e.getValue())
				.sorted()
				.forEach(line -> description.append(line).append('\n'));
		return description.toString();
	}
}
