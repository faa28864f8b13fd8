package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

// one unit per map cell, looked up by a pixel position in the map
public class Grid
{
	private Hashtable cells = new Hashtable();

	private static Integer cell(int px, int py)
	{
		// Row * 256 + column: pixel 24,40 is cell 1,2, key 513; unique while columns stay below
		// 256.
		return new Integer(((py >> 4) << 8) + (px >> 4));
	}

	// the unit on the cell holding the pixel, or null; taken off the grid when remove is set
	public Unit get(int px, int py, boolean remove)
	{
		return (Unit) (remove ? cells.remove(cell(px, py)) : cells.get(cell(px, py)));
	}

	public void put(Unit unit)
	{
		// A second unit on the same cell replaces the first.
		cells.put(cell(unit.getX(), unit.getY()), unit);
	}

	public Enumeration units()
	{
		return cells.elements();
	}
}
