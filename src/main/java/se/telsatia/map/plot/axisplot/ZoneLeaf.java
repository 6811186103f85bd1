package se.telsatia.map.plot.axisplot;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * One object drawn in a plot, such as a point, a bar or a slice: object primaryIndex of its
 * layer's data (secondaryIndex for the other direction). Its values on the axes come from the
 * layer. Type 0 is a data object; other types are helpers such as statistics marks.
 */
public class ZoneLeaf {
	private Color color;
	private final byte type;
	private int primaryIndex;
	private int secondaryIndex;
	private AbstractAxisLayer layer;
	private boolean selected;
	private boolean visible = true;
	private boolean excluded;
	private boolean tagged;
	private double size = 1;

	public ZoneLeaf(Color color, byte type, int primaryIndex, int secondaryIndex, AbstractAxisLayer layer) {
		this.color = color;
		this.type = type;
		this.primaryIndex = primaryIndex;
		this.secondaryIndex = secondaryIndex;
		this.layer = layer;
	}

	public byte getType() {
		return type;
	}

	public Color getColor() {
		return color;
	}

	/** The colour of child j; a single leaf has one. */
	public Color getColor(int child) {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public AbstractAxisLayer getLayer() {
		return layer;
	}

	public AbstractAxisLayer getLayer(int child) {
		return layer;
	}

	public void setLayer(AbstractAxisLayer layer) {
		this.layer = layer;
	}

	public int getPrimaryIndex() {
		return primaryIndex;
	}

	public int getPrimaryIndex(int child) {
		return primaryIndex;
	}

	public int getSecondaryIndex() {
		return secondaryIndex;
	}

	public void setIndex(int primaryIndex, int secondaryIndex) {
		this.primaryIndex = primaryIndex;
		this.secondaryIndex = secondaryIndex;
	}

	/** A single leaf is its own only child. */
	public int getNoChildren() {
		return 1;
	}

	/** The value on an axis (0 for x, 1 for y). */
	public double getValue(byte axis) {
		return layer.getValue(primaryIndex, secondaryIndex, axis);
	}

	public double getValue(int child, byte axis) {
		return getValue(axis);
	}

	public double getValue(int child, int primary, int secondary, byte axis) {
		return layer.getValue(primary, secondary, axis);
	}

	public boolean isMissing(int child) {
		return Double.isNaN(getValue(child, (byte) 0)) || Double.isNaN(getValue(child, (byte) 1));
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisibleAndNotMissing() {
		return visible && !isMissing(0);
	}

	public boolean isVisibleAndNotMissing(int child) {
		return visible && !isMissing(child);
	}

	public boolean isExcluded() {
		return excluded;
	}

	public void setExcluded(boolean excluded) {
		this.excluded = excluded;
	}

	public void setTagged(int child, boolean tagged) {
		this.tagged = tagged;
	}

	public boolean isTagged(int child) {
		return tagged;
	}

	/** The drawn size, relative to the plot's object size. */
	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	/** Writes the object's label beside its point, when its layer shows labels. */
	public void paintDescription(Graphics2D g, int x, int y, double scale, Color textColor) {
		String text = layer.getLabel(this);
		if (text != null) {
			g.setColor(textColor);
			g.drawString(text, x + (int) (6 * scale), y - (int) (2 * scale));
		}
	}
}
