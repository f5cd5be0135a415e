/*
 * Builds a Swing grid of panes for one worksheet and lays three independent overlays over it:
 * background colours, mouseover borders or highlights, and warning tooltips. The constructor and
 * redraw fill a GridBagLayout with a corner pane, a header row, a header column and one
 * ContentCellPanel per cell position. The content panes are kept in a map keyed by coordinates,
 * and the overlay methods find their target panes through that map. One shared mouse listener on
 * each content pane tracks the selected and hovered pane, and each hover change calls
 * clearMouseoverIndication before applyMouseoverIndication under the current mouseover mode. Each
 * public change method clears its overlay before applying the new one.
 */
package at.ixdavan.ist.spreadsheet.gui.panel.spreadsheet.worksheet;

import at.ixdavan.ist.spreadsheet.abstraction.location.AreaPosition;
import at.ixdavan.ist.spreadsheet.abstraction.location.Coordinates;
import at.ixdavan.ist.spreadsheet.abstraction.location.reference.AreaReference;
import at.ixdavan.ist.spreadsheet.abstraction.location.reference.Reference;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Cell;
import at.ixdavan.ist.spreadsheet.abstraction.spreadsheet.base.Worksheet;
import at.ixdavan.ist.spreadsheet.application.Application;
import at.ixdavan.ist.spreadsheet.extension.worksheet.classification.ucheck.UcheckWorksheetClassificationExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.abstraction.AreapositionbackedGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.referencebased.ReferencebasedGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.referencebased.ReferencebasedGroupingExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.PartitionedFormulaGroupExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.TypebasedGroup;
import at.ixdavan.ist.spreadsheet.extension.worksheet.grouping.typebased.TypebasedGroupingExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.headerassignation.HeaderExtension;
import at.ixdavan.ist.spreadsheet.extension.worksheet.headerassignation.TypebasedGroupHeaderAssignationExtension;
import at.ixdavan.ist.spreadsheet.gui.frame.ContextInformationFrame;
import at.ixdavan.ist.spreadsheet.gui.panel.spreadsheet.SpreadsheetPane;
import at.ixdavan.ist.spreadsheet.gui.panel.spreadsheet.worksheet.cell.CellPanel;
import at.ixdavan.ist.spreadsheet.gui.panel.spreadsheet.worksheet.cell.ContentCellPanel;
import at.ixdavan.ist.spreadsheet.gui.panel.spreadsheet.worksheet.cell.HeaderCellPanel;
import at.ixdavan.ist.spreadsheet.gui.util.Colors;
import at.ixdavan.ist.spreadsheet.gui.util.datastructures.BackgroundIndicationSets;
import at.ixdavan.ist.spreadsheet.gui.util.datastructures.CellRelationSet;
import at.ixdavan.ist.spreadsheet.gui.util.datastructures.CellSetRelation;
import at.ixdavan.ist.spreadsheet.gui.util.datastructures.CellWarningMap;
import at.ixdavan.ist.spreadsheet.gui.util.datastructures.GroupWarningMap;
import at.ixdavan.ist.spreadsheet.gui.util.datastructures.IBackgroundIndication;
import at.ixdavan.ist.spreadsheet.gui.util.indication.BackgroundIndicationMode;
import at.ixdavan.ist.spreadsheet.gui.util.indication.BorderHandler;
import at.ixdavan.ist.spreadsheet.gui.util.indication.MouseoverIndicationMode;
import at.ixdavan.ist.spreadsheet.gui.util.indication.WarningIndicationMode;
import at.ixdavan.ist.spreadsheet.util.CoordinateLabelConverter;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
 * A panel that displays all cells of a {@link Worksheet} in an Excel style grid.
 */
public class WorksheetPanel extends JPanel
{

	/*********************************************************************************************
	 ****************************************** Attributes ***************************************
	 **********************************************************************************************/

	public static final int COLUMN_HEADER_OFFSET = 1;
	/**
	 * Together with COLUMN_HEADER_OFFSET, this shifts content panes one grid row down and one grid
	 * column right, so grid row 0 and grid column 0 stay free for the headers. For example, the
	 * cell at 0-based column 2, row 3 lands at gridx 3, gridy 4.
	 */
	public static final int ROW_HEADER_OFFSET = 1;
	/**
	 * Highlight colours used by the relation listeners of setCellMouseover. The hovered pane gets
	 * MOUSEOVER_CURRENT_COLOR, and its partners get the affected-by or affecting colour depending
	 * on which side of the relation they are on.
	 */
	public static final Color MOUSEOVER_AFFECTED_BY_COLOR = Colors.LIGHT_YELLOW;
	public static final Color MOUSEOVER_CURRENT_COLOR = Colors.LIGHT_STEEL_BLUE;
	public static final Color MOUSEOVER_AFFECTING_COLOR = Colors.CRIMSON;
	/**
	 * Pixel thickness of the dashed hover borders, also passed to BorderHandler for area borders.
	 * With the relative dash length and spacing of 1 used below, each dash and each gap is 3
	 * pixels long.
	 */
	public static final int MOUSEOVER_BORDER_THICKNESS = 3;

	/**
	 * The worksheet.
	 */
	private Worksheet worksheet;

	/**
	 * The corner pane.
	 */
	private CellPanel cornerPane;

	/**
	 * The column header panes.
	 */
	private CellPanel[] columnHeaderPanes;

	/**
	 * The row header panes.
	 */
	private CellPanel[] rowHeaderPanes;

	/**
	 * The cell panes.
	 */
	private Map<Coordinates, ContentCellPanel> cellPanes;

	/**
	 * The formula display mode.
	 */
	private SpreadsheetPane.FormulaDisplayMode formulaDisplayMode;

	/**
	 * The reference display mode.
	 */
	private SpreadsheetPane.ReferenceDisplayMode referenceDisplayMode;

	/**
	 * The mouseover indication mode.
	 */
	private MouseoverIndicationMode mouseoverIndicationMode;

	/**
	 * The background indication sets.
	 */
	private BackgroundIndicationSets backgroundIndicationSets;

	/**
	 * The cell relation set shown during mouseover.
	 */
	private CellRelationSet mouseoverRelationSet;

	/**
	 * The cell warning map.
	 */
	private CellWarningMap cellWarningMap;

	/**
	 * The group warning map.
	 */
	private GroupWarningMap groupWarningMap;

	/**
	 * The selected cell.
	 */
	private ContentCellPanel selectedCellPanel = null;

	/**
	 * The hovered cell panel.
	 */
	private ContentCellPanel hoveredCellPanel = null;

	/*********************************************************************************************
	 ****************************************** Getters *******************************************
	 *********************************************************************************************/

	public void setHoveredCellPanel(ContentCellPanel cellPanel)
	{
		// Only records the pane and applies no indication here. A later changeMouseoverIndication
		// therefore draws the new mode's indication for this pane.
		hoveredCellPanel = cellPanel;
	}

	public void clearHoveredCellPanel(ContentCellPanel cellPanel)
	{
		// Only forgets the hovered pane. Borders or highlights already drawn stay until
		// clearMouseoverIndication runs for that pane.
		hoveredCellPanel = null;
	}


	/**
	 * Gets the worksheet represented by this panel.
	 *
	 * @return the worksheet.
	 */
	public Worksheet getWorksheet()
	{
		return worksheet;
	}

	/*********************************************************************************************
	 ****************************************** Methods *******************************************
	 **********************************************************************************************/

	/**
	 * Creates a new worksheet panel.
	 *
	 * @param worksheet            the worksheet
	 * @param formulaDisplayMode   the formulaDisplayMode
	 * @param referenceDisplayMode the referenceDisplayMode
	 */
	public WorksheetPanel(Worksheet worksheet, SpreadsheetPane.FormulaDisplayMode formulaDisplayMode, SpreadsheetPane.ReferenceDisplayMode referenceDisplayMode)
	{
		// The display modes must be stored before addContentPanes runs, because it hands them to
		// every new ContentCellPanel.
		this.worksheet = worksheet;
		this.formulaDisplayMode = formulaDisplayMode;
		this.referenceDisplayMode = referenceDisplayMode;
		// GridBagLayout lets each pane be placed at an explicit gridx and gridy, which
		// addHeaderPanes and addContentPanes set for every pane.
		this.setLayout(new GridBagLayout());
		addHeaderPanes();
		// The contentCellMouseListener field initializer runs before this constructor body, so the
		// listener already exists when addContentPanes attaches it.
		addContentPanes();
	}

	/**
	 * Redraws the worksheet.
	 */
	public void redraw()
	{
		// Discards every pane, together with the listeners added by setCellMouseover and any
		// background, hover or warning state on them. It then rebuilds the grid from the
		// worksheet's current size and cells into a new cellPanes map. Overlays show on the new
		// panes only after they are applied again.
		removeAll();
		addHeaderPanes();
		addContentPanes();
	}

	/*********************************************************************************************
	 ************************************* Initialization Code ***********************************
	 *********************************************************************************************/

	/**
	 * Adds the header panes to the panel.
	 */
	private void addHeaderPanes()
	{
		// One constraints object is reused and only gridx and gridy change. GridBagLayout copies
		// the constraints at each add, so later changes do not move panes already added.
		GridBagConstraints gbc = new GridBagConstraints();
		// Initialize worksheet corner
		gbc.gridx = 0;
		gbc.gridy = 0;
		// The corner sits at grid 0,0, above the row headers and left of the column headers. It is
		// a ROW-type header with empty text and the default background.
		cornerPane = new HeaderCellPanel(HeaderCellPanel.Type.ROW, "", CellPanel.DEFAULT_BACKGROUND_COLOR);
		this.add(cornerPane, gbc);

		// Initialize column headers
		Coordinates limitCoordinates = worksheet.getDisplayLimitCoordinates();
		// Header counts come from the display limit coordinates, not from getMaxRowIndex and
		// getMaxColumnIndex as in addContentPanes. Indices are 0-based, so a limit at column index
		// 4 yields five column headers.
		int maxRowIndex = limitCoordinates.getRow().getIndex();
		int maxColIndex = limitCoordinates.getColumn().getIndex();

		// Add column headers
		gbc.gridy = 0;
		// Array slot i holds the header of 0-based column i, which is drawn at gridx i + 1.
		// setBorder receives the pane's column, with row 0, together with the grid maxima.
		columnHeaderPanes = new CellPanel[maxColIndex + 1];
		for (int columnIndex = 0; columnIndex <= maxColIndex; columnIndex++)
		{
			// The label comes from CoordinateLabelConverter for the 0-based column index.
			CellPanel cellPane = new HeaderCellPanel(HeaderCellPanel.Type.COLUMN, CoordinateLabelConverter.indexToLabel(columnIndex));
			cellPane.setBorder(columnIndex, maxColIndex, 0, maxRowIndex);
			gbc.gridx = columnIndex + COLUMN_HEADER_OFFSET;
			this.add(cellPane, gbc);
			columnHeaderPanes[columnIndex] = cellPane;
		}

		// Add row headers
		gbc.gridx = 0;
		// Row headers show 1-based numbers: rowIndex 0 is labelled "1" and placed at gridy 1. Each
		// is bordered as column 0 of its row.
		rowHeaderPanes = new CellPanel[maxRowIndex + 1];
		for (int rowIndex = 0; rowIndex <= maxRowIndex; rowIndex++)
		{
			CellPanel cellPane = new HeaderCellPanel(HeaderCellPanel.Type.ROW, String.valueOf(rowIndex + 1));
			cellPane.setBorder(0, maxColIndex, rowIndex, maxRowIndex);
			gbc.gridy = rowIndex + ROW_HEADER_OFFSET;
			this.add(cellPane, gbc);
			rowHeaderPanes[rowIndex] = cellPane;
		}
	}

	/**
	 * Adds the content panes to the panel.
	 */
	private void addContentPanes()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		// Clamping to 0 guarantees at least one content pane, at column 0, row 0, even when the
		// worksheet reports a negative maximum index.
		int maxRowIndex = Math.max(worksheet.getMaxRowIndex(), 0);
		int maxColumnIndex = Math.max(worksheet.getMaxColumnIndex(), 0);
		// Initialize content cells
		cellPanes = new HashMap<>();
		// Columns form the outer loop, so panes are added column by column. gridx is set once per
		// column and gridy once per row.
		for (int columnIndex = 0; columnIndex <= maxColumnIndex; columnIndex++)
		{
			gbc.gridx = columnIndex + COLUMN_HEADER_OFFSET;
			for (int rowIndex = 0; rowIndex <= maxRowIndex; rowIndex++)
			{
				gbc.gridy = rowIndex + ROW_HEADER_OFFSET;
				// Keys are absolute coordinates built from the 0-based indices. Later lookups by
				// cell.getCoordinates() find a pane only when those coordinates equal such a key.
				Coordinates coordinates = Coordinates.initializeAbsoluteCoordinatesFrom0BasedIndices(columnIndex, rowIndex);
				Cell cell = worksheet.getCell(coordinates);
				// Every grid position gets a pane, built with the current formula and reference
				// display modes, whatever getCell returns for it.
				ContentCellPanel cellPane = new ContentCellPanel(cell, formulaDisplayMode, referenceDisplayMode);
				cellPane.setBorder(columnIndex, maxColumnIndex, rowIndex, maxRowIndex);
				this.add(cellPane, gbc);
				cellPanes.put(coordinates, cellPane);
				// The shared listener drives selection and the mode-based hover borders for every
				// content pane.
				cellPane.addMouseListener(contentCellMouseListener);
			}
		}
	}

	/**
	 * Sets the cells mouseover relation.
	 *
	 * @param cellRelation the cell relation, which contains base cells, affected by cells and affecting cells.
	 */
	private void setCellMouseover(CellSetRelation cellRelation)
	{
		// Registers listeners for one relation on the panes of this worksheet's base cells,
		// affected-by cells and affecting cells. Hovering a base cell highlights all its partners,
		// while hovering a partner highlights only the base cells. Each call adds listeners and
		// none are removed here, so panes keep them until redraw replaces the panes.
		for (Cell baseCell : cellRelation.getBaseCells())
		{
			// Relations may include cells of other worksheets. Only cells of this worksheet own
			// panes here, and looking them up by coordinates alone would hit a pane of this sheet.
			if (!baseCell.getWorksheet().equals(worksheet))
				continue; // skip baseCells from other worksheet
			CellPanel sourcePane = cellPanes.get(baseCell.getCoordinates());
			if (sourcePane != null)
			{
				sourcePane.addMouseListener(new MouseAdapter()
				{

					@Override
					public void mouseEntered(MouseEvent e)
					{
						// The base pane itself gets the current colour. Partners without a pane in
						// this grid are skipped by the null checks.
						sourcePane.setHighltightColor(MOUSEOVER_CURRENT_COLOR);
						for (Cell affectedByCell : cellRelation.getAffectedByCells())
						{
							CellPanel cellPane = cellPanes.get(affectedByCell.getCoordinates());
							if (cellPane != null)
								cellPane.setHighltightColor(MOUSEOVER_AFFECTED_BY_COLOR);
						}

						for (Cell affectingCell : cellRelation.getAffectingCells())
						{
							CellPanel cellPane = cellPanes.get(affectingCell.getCoordinates());
							if (cellPane != null)
								cellPane.setHighltightColor(MOUSEOVER_AFFECTING_COLOR);
						}
					}

					@Override
					public void mouseExited(MouseEvent e)
					{
						// Removes the highlight from the same panes that mouseEntered coloured:
						// the base pane and all its partners.
						sourcePane.clearHighlightColor();
						for (Cell cell : cellRelation.getAffectedByCells())
						{
							CellPanel cellPane = cellPanes.get(cell.getCoordinates());
							if (cellPane != null)
								cellPane.clearHighlightColor();
						}

						for (Cell cell : cellRelation.getAffectingCells())
						{
							CellPanel cellPane = cellPanes.get(cell.getCoordinates());
							if (cellPane != null)
								cellPane.clearHighlightColor();
						}
					}
				});
			}
		}

		for (Cell affectedByCell : cellRelation.getAffectedByCells())
		{
			// Here a null entry is also skipped, before its worksheet is compared.
			if (affectedByCell == null || !affectedByCell.getWorksheet().equals(worksheet))
				continue; // skip affectedByCells from other worksheet
			CellPanel targetPane = cellPanes.get(affectedByCell.getCoordinates());
			if (targetPane != null)
			{
				targetPane.addMouseListener(new MouseAdapter()
				{

					@Override
					public void mouseEntered(MouseEvent e)
					{
						// Hovering an affected-by pane marks every base cell with the affected-by
						// colour and the hovered pane with the current colour. This is the
						// base-side listener seen from the other end.
						for (Cell cell : cellRelation.getBaseCells())
						{
							CellPanel cellPane = cellPanes.get(cell.getCoordinates());
							if (cellPane != null)
								cellPane.setHighltightColor(MOUSEOVER_AFFECTED_BY_COLOR);
						}
						targetPane.setHighltightColor(MOUSEOVER_CURRENT_COLOR);
					}

					@Override
					public void mouseExited(MouseEvent e)
					{
						for (Cell cell : cellRelation.getBaseCells())
						{
							CellPanel cellPane = cellPanes.get(cell.getCoordinates());
							if (cellPane != null)
								cellPane.clearHighlightColor();
						}
						targetPane.clearHighlightColor();
					}
				});
			}

		}

		for (Cell affectingCell : cellRelation.getAffectingCells())
		{
			if (!affectingCell.getWorksheet().equals(worksheet))
				continue; // skip affectingCells from other worksheet

			CellPanel targetPane = cellPanes.get(affectingCell.getCoordinates());
			if (targetPane != null)
			{
				targetPane.addMouseListener(new MouseAdapter()
				{

					@Override
					public void mouseEntered(MouseEvent e)
					{
						// Same pattern for an affecting pane, with the base cells shown in the
						// affecting colour.
						for (Cell cell : cellRelation.getBaseCells())
						{
							CellPanel cellPane = cellPanes.get(cell.getCoordinates());
							if (cellPane != null)
								cellPane.setHighltightColor(MOUSEOVER_AFFECTING_COLOR);
						}
						targetPane.setHighltightColor(MOUSEOVER_CURRENT_COLOR);
					}

					@Override
					public void mouseExited(MouseEvent e)
					{
						for (Cell cell : cellRelation.getBaseCells())
						{
							CellPanel cellPane = cellPanes.get(cell.getCoordinates());
							if (cellPane != null)
								cellPane.clearHighlightColor();
						}
						targetPane.clearHighlightColor();
					}
				});
			}
		}
	}

	/**
	 * Changes the background indication.
	 *
	 * @param backgroundIndicationMode the {@link BackgroundIndicationMode}
	 */
	public void changeBackgroundIndication(BackgroundIndicationMode backgroundIndicationMode)
	{
		// Every content pane's background is reset first, so switching modes never leaves colours
		// from the previous mode. A mode without a case below leaves the grid uncoloured and
		// backgroundIndicationSets null.
		clearBackgroundIndication();
		switch (backgroundIndicationMode)
		{
			case RELATIONBASED_CLASSIFICATION:

				applyBackgroundIndications(BackgroundIndicationSets.createForRelationbasedClassification(worksheet));
				break;
			case TYPEBASED_GROUPS:
				applyBackgroundIndications(BackgroundIndicationSets.createForTypebasedGroups(worksheet));
				break;
			case FORMULA_GROUPS:
				applyBackgroundIndications(BackgroundIndicationSets.createForPartitionedFormulaGroups(worksheet));
				break;
			case HORIZONTAL_REFBASED_GROUPS:
				applyBackgroundIndications(BackgroundIndicationSets.createForHorizontalRefbasedGroups(worksheet));
				break;
			case VERTICAL_REFBASED_GROUPS:
				applyBackgroundIndications(BackgroundIndicationSets.createForVerticalRefbasedGroups(worksheet));
				break;

			case BLOCKS:
				applyBackgroundIndications(BackgroundIndicationSets.createForBlocks(worksheet));
				break;
			case BLOCKBASED_HEADERS:
				applyBackgroundIndications(BackgroundIndicationSets.createForBlockbasedHeaders(worksheet));
				break;
		}
	}

	/**
	 * Clears the background indication.
	 */
	private void clearBackgroundIndication()
	{
		for (CellPanel cellPane : cellPanes.values())
		{
			cellPane.resetCellBackgroundColor();
		}
		// Stays null until a later apply stores new sets, so getBackgroundIndicationSets then
		// reports no active indication.
		backgroundIndicationSets = null;
	}

	/**
	 * Applies the given background indications.
	 *
	 * @param indications the background indications
	 */
	private void applyBackgroundIndications(BackgroundIndicationSets indications)
	{
		// Stored before colouring, so getBackgroundIndicationSets returns the sets now shown.
		backgroundIndicationSets = indications;
		for (IBackgroundIndication indication : indications)
		{
			for (Coordinates coordinates : indication.getCoordinates())
			{
				// Coordinates that are null, or that lie outside the grid built by
				// addContentPanes, are skipped.
				if (coordinates == null || !cellPanes.containsKey(coordinates))
					continue;

				cellPanes.get(coordinates).setCellBackgroundColor(indication.getColor());
			}
		}
	}

	/**
	 * @return getBackgroundIndicationSets.
	 */
	public BackgroundIndicationSets getBackgroundIndicationSets()
	{
		return backgroundIndicationSets;
	}

	/**
	 * Changes the mouseover indication.
	 *
	 * @param mouseoverIndicationMode the {@link MouseoverIndicationMode}
	 */
	public void changeMouseoverIndication(MouseoverIndicationMode mouseoverIndicationMode)
	{
		// The old indication must be cleared while the old mode is still set, because
		// clearMouseoverIndication chooses what to remove from mouseoverIndicationMode. The new
		// mode is then drawn for the same hovered pane.
		if (hoveredCellPanel != null)
			clearMouseoverIndication(hoveredCellPanel);

		this.mouseoverIndicationMode = mouseoverIndicationMode;

		if (hoveredCellPanel != null)
		{
			applyMouseoverIndication(hoveredCellPanel);
		}
	}

	/**
	 * Applies the given mouseover indication.
	 *
	 * @param currentPanel the currently hovered content cell panel
	 */
	private void applyMouseoverIndication(ContentCellPanel currentPanel)
	{
		// Colors is reset here and again before the reference borders and before the
		// incoming-reference borders. Each hover therefore starts those border groups from the
		// same Colors state.
		Colors.resetColors();
		Cell cell = currentPanel.getCell();
		// Any exception from the extension lookups or border calls is printed. It stops this
		// indication and leaves borders already drawn in place.
		try
		{
			// Before any mode has been set, mouseoverIndicationMode is null, and switching on it
			// throws a NullPointerException that the catch below prints.
			switch (mouseoverIndicationMode)
			{
				case CELL_REFERENCES:

					// Only formula cells get an indication. The hovered pane gets BORDER_HOVERED
					// and each intra-worksheet single reference gets a dashed border. Each area
					// reference gets a dashed border around its area, and each cell of this
					// worksheet that refers to the hovered one gets a 2-pixel MatteBorder.
					if (cell != null && cell.getFormula() != null)
					{
						cellPanes.get(cell.getCoordinates()).setHoverBorder(CellPanel.BORDER_HOVERED);
						Colors.resetColors();
						for (Reference reference : cell.getFormula().getReferences())
						{
							if (reference.isIntraWorksheetReference())
							{
								// A new border, with a colour taken from Colors, is created for
								// each reference.
								Border border = BorderFactory.createDashedBorder(Colors.getColor(), MOUSEOVER_BORDER_THICKNESS, 1, 1, false);
								// Relative references are resolved against the hovered cell's
								// position; a target outside the displayed grid has no panel and
								// gets no border.
								Coordinates targetCoordinates = reference.processTargetPosition(cell.getPosition()).getCoordinates();
								if (cellPanes.containsKey(targetCoordinates))
									cellPanes.get(targetCoordinates).setHoverBorder(border);
							}
						}
						for (AreaReference reference : cell.getFormula().getAreaReferences())
						{
							if (reference.isIntraWorksheetReference())
							{
								Border dashedBorder = BorderFactory.createDashedBorder(Colors.getColor(), MOUSEOVER_BORDER_THICKNESS, 1, 1, false);
								// Area references are resolved against the hovered cell's
								// position, like single ones. BorderHandler then draws the border
								// over the panes of the resulting area.
								AreaPosition targetAreaPosition = reference.processTargetAreaPosition(cell.getPosition());
								BorderHandler.applyHoverBorderToArea(cellPanes, targetAreaPosition, dashedBorder, MOUSEOVER_BORDER_THICKNESS);
							}
						}
						Colors.resetColors();
						for (Cell referringCell : cell.getIncomingReferences())
						{
							// Incoming references from other worksheets are skipped, since their
							// coordinates would address a pane of this sheet.
							if (referringCell.getWorksheet().equals(worksheet))
								cellPanes.get(referringCell.getCoordinates()).setHoverBorder(new MatteBorder(2, 2, 2, 2, Colors.getColor()));
						}
					}
					break;
				case GROUP_REFERENCES:
					if (cell != null && cell.getFormula() != null)
					{
						// Finds the hovered cell's partitioned formula group and borders its whole
						// area with BORDER_HOVERED. Every reference-based group this group
						// references then gets its own dashed border. A cell in no group gets
						// nothing.
						PartitionedFormulaGroupExtension groupingExtension = (PartitionedFormulaGroupExtension) worksheet.getExtension(PartitionedFormulaGroupExtension.class);
						PartitionedFormulaGroup formulaGroup = groupingExtension.getGroupOfCell(cell);
						if (formulaGroup == null)
							break;
						BorderHandler.applyHoverBorderToArea(cellPanes, formulaGroup.getAreaPosition(), CellPanel.BORDER_HOVERED, MOUSEOVER_BORDER_THICKNESS);
						ReferencebasedGroupingExtension referenceExtension = (ReferencebasedGroupingExtension) worksheet.getExtension(ReferencebasedGroupingExtension.class);
						Collection<ReferencebasedGroup> referencedGroups = referenceExtension.getGroupsReferencedByGroup(formulaGroup);
						// A null collection means no referenced groups and is treated like an
						// empty one.
						if (referencedGroups != null)
						{
							for (ReferencebasedGroup referencedGroup : referencedGroups)
							{
								Border dashedBorder = BorderFactory.createDashedBorder(Colors.getColor(), MOUSEOVER_BORDER_THICKNESS, 1, 1, false);
								AreaPosition referencedAreaPosition = referencedGroup.getAreaPosition();
								BorderHandler.applyHoverBorderToArea(cellPanes, referencedAreaPosition, dashedBorder, MOUSEOVER_BORDER_THICKNESS);
							}
						}
					}
					break;
				case TYPEBASED_GROUP_HEADERS:
					if (cell != null && cell.getFormula() != null)
					{
						// Header coordinates come from the header assignation extension for the
						// hovered cell's type-based group. All of them share one dashed border and
						// thus one colour.
						TypebasedGroupingExtension typebasedGroupingExtension = (TypebasedGroupingExtension) worksheet.getExtension(TypebasedGroupingExtension.class);
						TypebasedGroup typebasedGroup = typebasedGroupingExtension.getGroupOfCell(cell);
						if (typebasedGroup == null)
							break;
						System.out.println(typebasedGroup);
						TypebasedGroupHeaderAssignationExtension headerExtension = (TypebasedGroupHeaderAssignationExtension) worksheet.getExtension(TypebasedGroupHeaderAssignationExtension.class);
						Border border = BorderFactory.createDashedBorder(Colors.getColor(), MOUSEOVER_BORDER_THICKNESS, 1, 1, false);
						for (Coordinates headerCoordinates : headerExtension.getHeaderCoordinatesOfGroup(typebasedGroup))
						{
							System.out.println(headerCoordinates);
							cellPanes.get(headerCoordinates).setHoverBorder(border);
						}
					}
					break;
				case BLOCKBASED_GROUP_HEADERS:
					if (cell != null && cell.getFormula() != null)
					{
						// Column and row header are looked up separately, and either may be null.
						// Each header found gets its own dashed border with a separately taken
						// colour.
						HeaderExtension extension = (HeaderExtension) worksheet.getExtension(HeaderExtension.class);
						Cell columnHeaderCell = extension.getColumnHeaderOfCell(cell);
						if (columnHeaderCell != null)
						{
							Border headerBorder = BorderFactory.createDashedBorder(Colors.getColor(), MOUSEOVER_BORDER_THICKNESS, 1, 1, false);
							cellPanes.get(columnHeaderCell.getCoordinates()).setHoverBorder(headerBorder);
						}
						Cell rowHeaderCell = extension.getRowHeaderOfCell(cell);
						if (rowHeaderCell != null)
						{
							Border headerBorder = BorderFactory.createDashedBorder(Colors.getColor(), MOUSEOVER_BORDER_THICKNESS, 1, 1, false);
							cellPanes.get(rowHeaderCell.getCoordinates()).setHoverBorder(headerBorder);
						}
					}
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Clears the given mouseover indication.
	 *
	 * @param currentPanel the currently hovered content cell panel
	 */
	private void clearMouseoverIndication(ContentCellPanel currentPanel)
	{
		// Mirrors applyMouseoverIndication for the current mode and removes hover borders from the
		// same panes. It must run under the mode that drew them; otherwise other panes are cleared
		// and the drawn borders stay.
		Cell cell = currentPanel.getCell();
		try
		{
			switch (mouseoverIndicationMode)
			{
				case CELL_REFERENCES:

					if (cell != null && cell.getFormula() != null)
					{
						cellPanes.get(cell.getCoordinates()).clearHover();
						for (Reference reference : cell.getFormula().getReferences())
						{
							if (reference.isIntraWorksheetReference())
							{
								// The target is recomputed from the hovered cell's position
								// exactly as when the border was drawn, so the same pane is
								// cleared.
								Coordinates targetCoordinates = reference.processTargetPosition(cell.getPosition()).getCoordinates();
								if (cellPanes.containsKey(targetCoordinates))
									cellPanes.get(targetCoordinates).clearHover();
							}
						}
						for (AreaReference reference : cell.getFormula().getAreaReferences())
						{
							if (reference.isIntraWorksheetReference())
							{
								AreaPosition targetAreaPosition = reference.processTargetAreaPosition(cell.getPosition());
								BorderHandler.clearHoverBorderFromArea(cellPanes, targetAreaPosition);
							}
						}
						for (Cell referringCell : cell.getIncomingReferences())
						{
							if (referringCell.getWorksheet().equals(worksheet))
								cellPanes.get(referringCell.getCoordinates()).clearHover();
						}
					}
					break;
				case GROUP_REFERENCES:
					// This case asks the extension for the group of the hovered cell without
					// checking for a formula. It then removes the border of the group's area and
					// of every group it references.
					PartitionedFormulaGroupExtension extension = (PartitionedFormulaGroupExtension) worksheet.getExtension(PartitionedFormulaGroupExtension.class);
					PartitionedFormulaGroup group = extension.getGroupOfCell(cell);

					if (group == null)
						break;
					BorderHandler.clearHoverBorderFromArea(cellPanes, group.getAreaPosition());
					ReferencebasedGroupingExtension referenceExtension = (ReferencebasedGroupingExtension) worksheet.getExtension(ReferencebasedGroupingExtension.class);
					Collection<ReferencebasedGroup> referencedGroups = referenceExtension.getGroupsReferencedByGroup(group);
					if(referencedGroups != null)
					{
						for (ReferencebasedGroup referencedGroup : referencedGroups)
						{
							AreaPosition referencedAreaPosition = referencedGroup.getAreaPosition();
							BorderHandler.clearHoverBorderFromArea(cellPanes, referencedAreaPosition);
						}
					}
					break;
				case TYPEBASED_GROUP_HEADERS:
					if (cell != null && cell.getFormula() != null)
					{
						TypebasedGroupingExtension typebasedGroupingExtension = (TypebasedGroupingExtension) worksheet.getExtension(TypebasedGroupingExtension.class);
						TypebasedGroup typebasedGroup = typebasedGroupingExtension.getGroupOfCell(cell);
						if (typebasedGroup == null)
							break;
						TypebasedGroupHeaderAssignationExtension headerExtension = (TypebasedGroupHeaderAssignationExtension) worksheet.getExtension(TypebasedGroupHeaderAssignationExtension.class);
						for (Coordinates headerCoordinates : headerExtension.getHeaderCoordinatesOfGroup(typebasedGroup))
						{
							cellPanes.get(headerCoordinates).clearHover();
						}
					}
					break;
				case BLOCKBASED_GROUP_HEADERS:
					if (cell != null && cell.getFormula() != null)
					{
						HeaderExtension headerExtension = (HeaderExtension) worksheet.getExtension(HeaderExtension.class);
						Cell columnHeaderCell = headerExtension.getColumnHeaderOfCell(cell);
						if (columnHeaderCell != null)
							cellPanes.get(columnHeaderCell.getCoordinates()).clearHover();
						Cell rowHeaderCell = headerExtension.getRowHeaderOfCell(cell);
						if (rowHeaderCell != null)
							cellPanes.get(rowHeaderCell.getCoordinates()).clearHover();
					}
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Applies cell relations as mouseover indications found in the U-check worksheet headers.
	 */
	private void applyUcheckHeaderRelationsAsMouseoverIndication()
	{
		// Turns the worksheet headers found by the U-check classification extension into cell
		// relations and registers them through setCellMouseover.
		UcheckWorksheetClassificationExtension extension = (UcheckWorksheetClassificationExtension) worksheet.getExtension(UcheckWorksheetClassificationExtension.class);
		applyMouseoverIndications(CellRelationSet.createFromUCheckWorksheetHeaders(extension.getWorksheetHeaders()));
	}

	/**
	 * Applies cell relations stored in this worksheet as mouseover indications.
	 */
	private void applyCellRelationsAsMouseoverIndication()
	{
		// Builds relations from the worksheet's own cell data and registers them as per-pane
		// highlight listeners.
		CellRelationSet indications = CellRelationSet.createFromWorksheet(worksheet);
		applyMouseoverIndications(indications);
	}

	/**
	 * Applies group relations stored in this worksheet as mouseover indications.
	 */
	private void applyGroupReferencesAsMouseoverIndication()
	{
		// Same as above, but with relations built from the worksheet's group references.
		CellRelationSet indications = CellRelationSet.createFromGroupReferences(worksheet);
		applyMouseoverIndications(indications);
	}

	/**
	 * Applies block headers stored in this worksheet as mouseover indications.
	 */
	private void applyBlockHeadersAsMouseoverIndication()
	{
		// Same as above, but with relations built for the worksheet's group headers.
		CellRelationSet indications = CellRelationSet.createForGroupHeaders(worksheet);
		applyMouseoverIndications(indications);
	}

	/**
	 * @param cellRelationSet the CellRelationSet of which the relations will serve as mouseover indications
	 */
	private void applyMouseoverIndications(CellRelationSet cellRelationSet)
	{
		// Stored so getMouseoverRelationSet returns the relations registered last. Listeners
		// registered by earlier calls stay on their panes.
		mouseoverRelationSet = cellRelationSet;
		for (CellSetRelation cellRelation : cellRelationSet)
		{
			setCellMouseover(cellRelation);
		}
	}

	/**
	 * @return getMouseoverRelationSet.
	 */
	public CellRelationSet getMouseoverRelationSet()
	{
		return mouseoverRelationSet;
	}

	/**
	 * Changes the indication of warnings.
	 *
	 * @param tooltipIndicationMode the {@link WarningIndicationMode}
	 */
	public void changeWarningIndication(WarningIndicationMode tooltipIndicationMode)
	{
		// All warnings are cleared first, so only the chosen mode's warnings show. A mode without
		// a case below leaves the grid with no warnings.
		clearWarningIndication();
		switch (tooltipIndicationMode)
		{
			case CELL_SMELLS:
				applyCellSmellWarnings();
				break;
			case FORMULA_GROUP_SMELLS:
				applyGroupSmellWarnings();
				break;
		}
	}

	/**
	 * Clears the given warning indication.
	 */
	private void clearWarningIndication()
	{
		for (CellPanel cellPane : cellPanes.values())
		{
			cellPane.clearCellWarning();
		}
	}

	/**
	 * Applies cell smell warnings.
	 */
	private void applyCellSmellWarnings()
	{
		// Warnings are computed per cell from the worksheet's cell smells.
		applyWarningIndications(CellWarningMap.createFromCellSmells(worksheet));
	}

	/**
	 * Applies group smell warnings.
	 */
	private void applyGroupSmellWarnings()
	{
		// Warnings are computed per formula group from the worksheet's group smells.
		applyWarningIndications(GroupWarningMap.createFromGroupSmells(worksheet));
	}

	/**
	 * Applies the confidences found in the U-check worksheet classification as warnings.
	 */
	private void applyUcheckRoleWeightsAsTooltipIndication()
	{
		// Turns the confidences of the U-check classification into per-cell warning text.
		UcheckWorksheetClassificationExtension extension = (UcheckWorksheetClassificationExtension) worksheet.getExtension(UcheckWorksheetClassificationExtension.class);
		applyWarningIndications(CellWarningMap.createFromWorksheetConfidences(extension.getWorksheetConfidences()));
	}

	/**
	 * Applies cell role fence flag warnings found in the U-check worksheet fences.
	 */
	private void applyUcheckFenceFlagsAsTooltipIndication()
	{
		// Turns the fence flags of the U-check classification into per-cell warning text.
		UcheckWorksheetClassificationExtension extension = (UcheckWorksheetClassificationExtension) worksheet.getExtension(UcheckWorksheetClassificationExtension.class);
		applyWarningIndications(CellWarningMap.createFromWorksheetFences(extension.getWorksheetFences()));
	}

	/**
	 * Applies cell references as tooltip indication.
	 */
	private void applyCellReferencesAsTooltipIndication()
	{
		// Each cell's references are shown through the warning mechanism as tooltip text.
		CellWarningMap tooltips = CellWarningMap.createFromCellReferences(worksheet);
		applyWarningIndications(tooltips);
	}

	/**
	 * Applies cells spatial information present on TypebasedGroups as tooltip
	 * indication.
	 */
	private void applyTypebasedGroupsSpatialInformationAsTooltipIndication()
	{
		// Spatial information of the type-based groups becomes per-cell tooltip text.
		CellWarningMap tooltips = CellWarningMap.createFromTypebasedGroupSpatialInformation(worksheet);
		applyWarningIndications(tooltips);
	}

	/**
	 * Applies cells spatial information present on AdjacencybasedGroups as tooltip
	 * indication.
	 */
	private void applyAdjacencybasedGroupsSpatialInformationAsTooltipIndication()
	{
		// Spatial information of the adjacency-based groups becomes per-cell tooltip text.
		CellWarningMap tooltips = CellWarningMap.createFromAdjacencybasedGroupSpatialInformation(worksheet);
		applyWarningIndications(tooltips);
	}

	/**
	 * Applies information of referenced ReferencebasedGroups as tooltip
	 * indication
	 */
	private void applyReferencebasedGroupsAsTooltipIndication()
	{
		// Information on referenced reference-based groups becomes per-cell tooltip text.
		CellWarningMap tooltips = CellWarningMap.createFromReferencebasedGroups(worksheet);
		applyWarningIndications(tooltips);

	}

	/**
	 * Displays the given warnings on all affected cells.
	 *
	 * @param cellWarningpMap a cell warning map
	 */
	private void applyWarningIndications(CellWarningMap cellWarningpMap)
	{
		// Stored as the map applied last. Each warning text is wrapped in html tags so Swing
		// renders any markup it contains. Cells without a pane in this grid are skipped.
		cellWarningMap = cellWarningpMap;
		for (Cell cell : cellWarningpMap.keySet())
		{
			if (cellPanes.containsKey(cell.getCoordinates()))
			{
				cellPanes.get(cell.getCoordinates()).setWarning("<html>" + cellWarningpMap.get(cell) + "</html>");
			}
		}
	}

	/**
	 * Diplays the given GroupWarnings.
	 *
	 * @param groupWarningpMap a group warning map
	 */
	private void applyWarningIndications(GroupWarningMap groupWarningpMap)
	{
		// For each group, only the pane at the first cell of its area gets setWarning() without
		// text. Every cell of the group gets the group's text as its tooltip, so the mark appears
		// once per group but the text shows anywhere in it.
		groupWarningMap = groupWarningpMap;
		for (AreapositionbackedGroup group : groupWarningpMap.keySet())
		{
			Cell representative = group.getAreaPosition().getFirstCell();
			if (cellPanes.containsKey(representative.getCoordinates()))
				cellPanes.get(representative.getCoordinates()).setWarning();

			for (Cell cell : group.getCells())
			{
				if (cellPanes.containsKey(cell.getCoordinates()))
				{
					cellPanes.get(cell.getCoordinates()).setToolTipText("<html>" + groupWarningpMap.get(group) + "</html>");
				}
			}
		}
	}

	/**
	 * Sets the formula display mode.
	 *
	 * @param formulaDisplayMode the {@link SpreadsheetPane.FormulaDisplayMode}
	 */
	public void setFormulaDisplayMode(SpreadsheetPane.FormulaDisplayMode formulaDisplayMode)
	{
		// The field is kept so panes created by a later redraw use the new mode, while existing
		// panes are updated in place.
		this.formulaDisplayMode = formulaDisplayMode;
		for (ContentCellPanel cellPanel : cellPanes.values())
		{
			cellPanel.setFormulaDisplayMode(formulaDisplayMode);
		}
	}

	/**
	 * Sets the reference display mode.
	 *
	 * @param referenceDisplayMode the {@link SpreadsheetPane.ReferenceDisplayMode}
	 */
	public void setReferenceDisplayMode(SpreadsheetPane.ReferenceDisplayMode referenceDisplayMode)
	{
		// Kept for later redraws like the formula mode; existing panes are updated in place.
		this.referenceDisplayMode = referenceDisplayMode;
		for (ContentCellPanel cellPanel : cellPanes.values())
		{
			cellPanel.setReferenceDisplayMode(referenceDisplayMode);
		}
	}

	/**
	 * The cell mouse listener.
	 */
	private MouseListener contentCellMouseListener = new MouseListener()
	{
		@Override
		public void mouseClicked(MouseEvent event)
		{
			// A left click selects a pane, and a middle or right click clears the selection. Other
			// buttons do nothing.
			switch (event.getButton())
			{
				case MouseEvent.BUTTON1:
					Object source = event.getSource();
					if (source instanceof ContentCellPanel)
					{
						ContentCellPanel panel = (ContentCellPanel) source;
						// Clicking the selected pane again changes nothing, so it is not
						// deselected and reselected.
						if (panel == selectedCellPanel)
							return;

						// At most one pane is selected: the previous one is deselected before the
						// new one is selected and stored.
						if (selectedCellPanel != null)
							selectedCellPanel.deselect();

						panel.select();
						selectedCellPanel = panel;

						// The context frame may be absent, in which case only the grid selection
						// changes.
						ContextInformationFrame frame = Application.getInstance().getContextInformationFrame();
						if (frame != null)
							frame.setSelectedCell(panel.getCell());
					}
					break;
				case MouseEvent.BUTTON2:
				case MouseEvent.BUTTON3:
					if (selectedCellPanel != null)
					{
						selectedCellPanel.deselect();
						selectedCellPanel = null;
					}
					break;
			}
		}

		@Override
		public void mouseEntered(MouseEvent event)
		{
			// Sources other than content panes are ignored. The previous hover indication is
			// removed before the new pane's is drawn, so entering a pane without a matching exit
			// still leaves only one pane indicated.
			Object source = event.getSource();
			if (source instanceof ContentCellPanel)
			{
				ContentCellPanel panel = (ContentCellPanel) source;
				if (hoveredCellPanel != null)
				{
					clearMouseoverIndication(hoveredCellPanel);

					hoveredCellPanel = null;
				}

				hoveredCellPanel = panel;
				applyMouseoverIndication(panel);
			}
		}

		@Override
		public void mousePressed(MouseEvent event)
		{
		}

		@Override
		public void mouseReleased(MouseEvent event)
		{
		}

		@Override
		public void mouseExited(MouseEvent event)
		{
			// If the recorded hover pane differs from the exited one, its indication is removed
			// first. The exited pane's own indication is then cleared under the current mode.
			Object source = event.getSource();
			if (source instanceof ContentCellPanel)
			{
				ContentCellPanel panel = (ContentCellPanel) source;
				if (hoveredCellPanel != panel)
				{
					clearMouseoverIndication(hoveredCellPanel);

					hoveredCellPanel = null;
				}
				// The exited panel's indication is cleared and no panel is hovered any more, so a
				// later mode change applies no indication.
				clearMouseoverIndication(panel);
				hoveredCellPanel = null;

			}
		}
	};

	/**
	 * @return getSelectedCell.
	 */
	public Cell getSelectedCell()
	{
		// Returns null when no pane is selected, which includes after a middle or right click.
		if (selectedCellPanel == null)
			return null;
		return selectedCellPanel.getCell();
	}
}
