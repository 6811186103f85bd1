package se.telsatia.map.plot.axisplot;

import java.awt.Color;

/**
 * An object drawn as a line through many points, such as a spectrum: row secondaryIndex of the
 * layer's data, with one child per column. Children can be tagged, e.g. those inside a drag.
 */
public class ZoneArray extends ZoneLeaf {
	private final int[] columns;
	private final boolean[] tags;

	public ZoneArray(Color color, byte type, int secondaryIndex, int[] columns, AbstractAxisLayer layer) {
		super(color, type, columns.length > 0 ? columns[0] : 0, secondaryIndex, layer);
		this.columns = columns;
		tags = new boolean[columns.length];
	}

	@Override
	public int getNoChildren() {
		return columns.length;
	}

	@Override
	public int getPrimaryIndex(int child) {
		return columns[child];
	}

	/** x is the point's position from 1, y the data value. */
	@Override
	public double getValue(int child, byte axis) {
		return getValue(child, columns[child], getSecondaryIndex(), axis);
	}

	@Override
	public double getValue(int child, int primary, int secondary, byte axis) {
		return axis == 0 ? child + 1 : getLayer().getValue(primary, secondary, axis);
	}

	@Override
	public boolean isMissing(int child) {
		return Double.isNaN(getValue(child, (byte) 1));
	}

	@Override
	public boolean isVisibleAndNotMissing() {
		return isVisible();
	}

	public boolean isVisible(int child) {
		return isVisible() && !isMissing(child);
	}

	@Override
	public void setTagged(int child, boolean tagged) {
		tags[child] = tagged;
	}

	@Override
	public boolean isTagged(int child) {
		return tags[child];
	}

	/** The first tagged child, or -1. */
	public int getFirstTagged() {
		return getNextTagged(-1);
	}

	/** The next tagged child after the given one, or -1. */
	public int getNextTagged(int child) {
		for (int i = child + 1; i < tags.length; i++) {
			if (tags[i]) {
				return i;
			}
		}
		return -1;
	}
}
