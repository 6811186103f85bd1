package se.telsatia.map.plot.axisplot.windows;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * A scroll bar over nsteps rows of which barSize show at a time, starting at barPos. Dragging the
 * bar moves it and repaints the window it lies in.
 */
public class PlotZoneScroll extends PlotZone {
	private final boolean vertical;
	private int nsteps = 1;
	private int barSize = 1;
	private int barPos;
	private Integer dragStart;
	private int dragStartPos;

	/** A bar taking share of the window's width, over the given part of its height. */
	public PlotZoneScroll(Color background, double share, double length, boolean vertical) {
		super(background, share);
		this.vertical = vertical;
	}

	public int getBarPos() {
		return barPos;
	}

	public void setBarPos(int barPos) {
		this.barPos = Math.max(0, Math.min(barPos, nsteps - barSize));
	}

	public void setBarSize(int barSize) {
		this.barSize = Math.max(1, barSize);
		setBarPos(barPos);
	}

	public void setNsteps(int nsteps) {
		this.nsteps = Math.max(1, nsteps);
		setBarPos(barPos);
	}

	private int length() {
		return vertical ? height : width;
	}

	private int coordinate(MouseEvent e) {
		return vertical ? e.getY() - origoY : e.getX() - origoX;
	}

	@Override
	public void paintZone(Graphics2D g, byte flag, double scale) {
		if (!paintBackground(g, flag)) {
			return;
		}
		int start = length() * barPos / nsteps;
		int size = Math.max(4, length() * Math.min(barSize, nsteps) / nsteps);
		g.setColor(Color.lightGray);
		if (vertical) {
			g.fillRect(origoX + 2, origoY + start, width - 4, size);
		} else {
			g.fillRect(origoX + start, origoY + 2, size, height - 4);
		}
	}

	public void mousePressed(MouseEvent e) {
		dragStart = coordinate(e);
		dragStartPos = barPos;
		e.consume();
	}

	public void mouseDragged(MouseEvent e) {
		if (dragStart != null) {
			setBarPos(dragStartPos + (coordinate(e) - dragStart) * nsteps / Math.max(1, length()));
			e.getComponent().repaint();
			e.consume();
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (dragStart != null) {
			dragStart = null;
			e.consume();
		}
	}
}
