/*
 * Pairs a collection of cell coordinates with the one colour they are painted in.
 */
package at.ixdavan.ist.spreadsheet.gui.util.datastructures;

import at.ixdavan.ist.spreadsheet.abstraction.location.Coordinates;

import java.awt.Color;
import java.util.Collection;

/**
 * Cells to colour, and their colour.
 */
public interface IBackgroundIndication
{
	Collection<Coordinates> getCoordinates();

	Color getColor();
}
