/*
 * Grid of rows and columns with a cell size and per-cell bounds.
 */
package app.lifts;

public final class GridLayout
{
	public int rows;
	public int columns;
	public double cellSize;
	public Bounds[] cells;
}
