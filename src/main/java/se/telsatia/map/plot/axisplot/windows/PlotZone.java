package se.telsatia.map.plot.axisplot.windows;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.LinkedList;

import se.telsatia.map.plot.axisplot.ZoneLeaf;

/**
 * An area of a plot window, such as the title, a scroll bar or the plot ground, laid out by the
 * window: share is its part of the window's height (or width for a side zone).
 */
public abstract class PlotZone {
	protected final Color background;
	protected int origoX;
	protected int origoY;
	protected int width;
	protected int height;
	private final double share;
	private boolean shown = true;

	public PlotZone(Color background, double share) {
		this.background = background;
		this.share = share;
	}

	public double getShare() {
		return share;
	}

	/** Places the zone; true when its size changed. */
	public boolean setPlotSize(int x, int y, int width, int height) {
		boolean changed = width != this.width || height != this.height;
		origoX = x;
		origoY = y;
		this.width = width;
		this.height = height;
		return changed;
	}

	/** Places the zone in the window's layout; zones with parts of their own override it. */
	public void layout(int x, int y, int width, int height) {
		setPlotSize(x, y, width, height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isInside(int x, int y) {
		return x >= origoX && x < origoX + width && y >= origoY && y < origoY + height;
	}

	public void show(boolean shown) {
		this.shown = shown;
	}

	public boolean isShown() {
		return shown;
	}

	public abstract void paintZone(Graphics2D g, byte flag, double scale);

	/** Fills the zone with its background when flag holds the base layer (bit 1); false when not. */
	protected boolean paintBackground(Graphics2D g, byte flag) {
		if ((flag & 1) == 0) {
			return false;
		}
		g.setColor(background);
		g.fillRect(origoX, origoY, width, height);
		return true;
	}

	/** The objects drawn in the screen rectangle; zones without objects have none. */
	public LinkedList<ZoneLeaf> collectRectangleFromScreen(int x, int y, int width, int height, boolean onlyUnselected,
			byte rubberType) {
		return new LinkedList<>();
	}

	public ZoneLeaf getLeafAt(Point point) {
		return null;
	}
}
