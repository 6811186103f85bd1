package se.telsatia.map.plot.axisplot.plot2D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.io.IOException;
import java.util.LinkedList;

import se.telsatia.map.common.BooleanArray;
import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.AbstractAxisPlot;
import se.telsatia.map.plot.axisplot.AbstractPlotBaseWindow;
import se.telsatia.map.plot.axisplot.AxisRange;
import se.telsatia.map.plot.axisplot.TickInfo;
import se.telsatia.map.plot.axisplot.ZoneLeaf;
import se.telsatia.map.plot.axisplot.rubberband.AbstractRubberband;
import se.telsatia.map.plot.axisplot.windows.PlotZone;
import se.telsatia.map.plot.axisplot.windows.PlotZoneText;

/**
 * A two-dimensional plot: a title band above the plot ground, whose grid has the x axis below and
 * the y axis to the left of the data area.
 */
public abstract class FloatWindowPlot2D extends AbstractAxisPlot {
	protected PlotGrid plotGround;
	protected Font AxisFont = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
	protected final Stroke axisStroke = new BasicStroke(1f);
	protected final Stroke selStroke = new BasicStroke(2f);
	/** The size of text relative to the window, adjusted while painting. */
	protected double textRelative = 1.0;
	/** Spacing in data units of the x positions, for plots of positions 1, 2, 3... */
	protected double xGap = 1.0;
	private PlotZoneText titleZone;
	/** The axes of the plot ground, which places them. */
	protected PlotZone plotXaxis;
	protected PlotYaxis plotYaxis;
	/** Selected points, for plots whose objects have many points. */
	protected BooleanArray selectionArray;

	public FloatWindowPlot2D(AbstractPlotBaseWindow plot, PlotInit init, double x, double y, double width, double height) {
		super(plot, init, x, y, width, height);
	}

	public FloatWindowPlot2D(RandomInputStream in, MapProperty property) throws IOException {
		super(in, property);
	}

	/** The plot ground of this kind of plot. */
	protected abstract PlotGrid createPlotGround();

	@Override
	protected void init() {
		addPlotZone(titleZone = new PlotZoneText(Color.white, 0, 0.08, false), 0);
		addPlotZone(plotGround = createPlotGround(), 4);
	}

	public PlotGrid getPlotGround() {
		return plotGround;
	}

	@Override
	protected PlotZone getPlotZone() {
		return plotGround;
	}

	@Override
	public void setTitle(String title) {
		super.setTitle(title);
		for (PlotZone zone : zones) {
			if (zone instanceof PlotZoneText) {
				((PlotZoneText) zone).setText(getTitle());
			}
		}
	}

	/** How near in pixels the mouse must be to hit an object. */
	public int getHandWidth() {
		return 8;
	}

	/** The data point under a screen point in the first plot. */
	public double[] translateToPlot(int x, int y) {
		return translateToPlot(x, y, 0);
	}

	public double[] translateToPlot(int x, int y, int plotIndex) {
		double[] out = new double[2];
		plotGround.translateToPlot(out, x, y, plotIndex, getRange(0, plotIndex), getRange(1, plotIndex));
		return out;
	}

	/** Where the object is on screen. */
	public void translateToScreenInt(int[] coords, ZoneLeaf leaf) {
		plotGround.translateToScreenInt(coords, leaf.getValue((byte) 0), leaf.getValue((byte) 1), 0);
	}

	public double getXmax() {
		return getRange(0, 0).getMax();
	}

	/** The x label; plots that count objects put the count in front. */
	protected void setAutoTextX(String label) {
		setLabel((byte) 0, label);
	}

	/** Layout mode moves zones with the mouse; plots are not in it. */
	public boolean isLayoutEnable() {
		return false;
	}

	/** The size of drawn objects relative to the plot. */
	public double getRelative() {
		return Math.min(plotGround.getWidth(), plotGround.getHeight()) / 40.0;
	}

	public Font getDescriptionFontX() {
		return AxisFont;
	}

	/** Passes an option of a settings box on; plots that have such settings override it. */
	public void setSettingBoxOption(byte msg, Object[] option) {
	}

	/** Sets the x label to the variable of the first layer's box 0; plots with fixed labels override it. */
	public void updateLabels() {
		Object variable = getLayer(0).getSettingsBoxMap().get((byte) 0).getSelectedItem();
		setAutoTextX(String.valueOf(variable));
	}

	@Override
	public void calculateAxisTicks(int axis, boolean recalculate, boolean tight) {
		super.calculateAxisTicks(axis, recalculate, tight);
		if (axis == 0 && getPlotInit().getMatrix() != null) {
			updateLabels();
		}
	}

	protected float getBlackBorderSize() {
		return 1f;
	}

	protected float getWhiteBorderSize() {
		return 1f;
	}

	protected int getPlotWidth() {
		return plotGround.getWidth();
	}

	protected int getPlotHeight() {
		return plotGround.getHeight();
	}

	/**
	 * The plot ground: the data area, whose x axis below and y axis to the left are zones of their
	 * own. Data coordinates map linearly onto the data area through the axis ranges; screen y
	 * grows downwards. Screen coordinates are the window's.
	 */
	public class PlotGrid extends PlotZone {
		protected static final int LEFT = 55;
		protected static final int BOTTOM = 40;
		protected static final int GAP = 12;
		protected final Color axisColor = Color.darkGray;
		private PlotImages.ResourceNode resourceNode = new PlotImages.ResourceNode(8);

		public PlotGrid(Color color, double width, double height) {
			super(color, 1.0);
			plotXaxis = createXaxis();
			plotYaxis = new PlotYaxis(Color.white, 0.1, 1.0);
		}

		/** The zone of the x axis below the data area. */
		protected PlotZone createXaxis() {
			return new PlotXaxis(Color.white);
		}

		/** Places the axes and, inside them, the data area (setPlotSize). */
		@Override
		public void layout(int x, int y, int w, int h) {
			plotYaxis.setPlotSize(x, y + GAP, LEFT, Math.max(1, h - BOTTOM - GAP));
			plotXaxis.setPlotSize(x + LEFT, y + h - BOTTOM, Math.max(1, w - LEFT - GAP), BOTTOM);
			setPlotSize(x + LEFT, y + GAP, Math.max(1, w - LEFT - GAP), Math.max(1, h - BOTTOM - GAP));
		}

		/** The data area's right edge: the width in pixels of buffers indexed by screen x. */
		public double getBlockImageWidth() {
			return origoX + width;
		}

		/** The data area's bottom edge. */
		public double getBlockImageHeight() {
			return origoY + height;
		}

		public int getCeilWidth() {
			return (int) Math.ceil(getBlockImageWidth()) + 1;
		}

		public int getCeilHeight() {
			return (int) Math.ceil(getBlockImageHeight()) + 1;
		}

		/** Sets how objects are drawn at the plot's current size. */
		public void resolveResourceNode() {
			resourceNode = new PlotImages.ResourceNode(Math.max(4, Math.min(12, Math.min(width, height) / 40.0)));
		}

		public PlotImages.ResourceNode getResourceNode(ZoneLeaf leaf) {
			return resourceNode;
		}

		/** True when dots get a border. */
		public boolean showBorders() {
			return true;
		}

		public Color getObjectBorderColor() {
			return Color.darkGray;
		}

		/** The screen row where plot plotIndex starts; one plot starts at the data area's top. */
		public int getOrigoY(int plotIndex) {
			return origoY;
		}

		/** The plot under a screen point; one plot is plot 0. */
		public int getPlotUnderCoords(double x, double y) {
			return 0;
		}

		public void translateToScreenDouble(double[] out, double x, double y, AxisRange xr, AxisRange yr) {
			out[0] = origoX + (x - xr.getMin()) * xr.getDivAbs() * width;
			out[1] = origoY + height - (y - yr.getMin()) * yr.getDivAbs() * height;
		}

		public void translateToScreenDouble(double[] out, double x, double y, int plotIndex) {
			translateToScreenDouble(out, x, y, getRange(0, plotIndex), getRange(1, plotIndex));
		}

		public double[] translateToScreenDouble(double x, double y, int plotIndex) {
			double[] out = new double[2];
			translateToScreenDouble(out, x, y, plotIndex);
			return out;
		}

		public void translateToScreenInt(int[] out, double x, double y, AxisRange xr, AxisRange yr) {
			double[] d = new double[2];
			translateToScreenDouble(d, x, y, xr, yr);
			out[0] = (int) Math.round(d[0]);
			out[1] = (int) Math.round(d[1]);
		}

		public void translateToScreenInt(int[] out, double x, double y, int plotIndex) {
			translateToScreenInt(out, x, y, getRange(0, plotIndex), getRange(1, plotIndex));
		}

		public int[] translateToScreenInt(double x, double y) {
			int[] out = new int[2];
			translateToScreenInt(out, x, y, 0);
			return out;
		}

		/** The data point under a screen point of plot plotIndex. */
		public double[] translateToPlot(double sx, double sy, int plotIndex) {
			return translateToPlot(new double[2], sx, sy, plotIndex, getRange(0, plotIndex), getRange(1, plotIndex));
		}

		public double[] translateToPlot(double[] out, double sx, double sy, int plotIndex, AxisRange xr, AxisRange yr) {
			out[0] = xr.transform((sx - origoX) / width);
			out[1] = yr.transform((origoY + height - sy) / height);
			return out;
		}

		/** The objects whose values lie in the data box; with onlyUnselected not the selected ones. */
		public LinkedList<ZoneLeaf> collectRectangleFromData(double[] min, double[] max, boolean onlyUnselected) {
			LinkedList<ZoneLeaf> found = new LinkedList<>();
			for (ZoneLeaf leaf : getShownLayerLeaves()) {
				double x = leaf.getValue((byte) 0);
				double y = leaf.getValue((byte) 1);
				if (leaf.isVisibleAndNotMissing() && !(onlyUnselected && leaf.isSelected()) && x >= min[0] && x <= max[0]
						&& y >= min[1] && y <= max[1]) {
					found.add(leaf);
				}
			}
			return found;
		}

		@Override
		public LinkedList<ZoneLeaf> collectRectangleFromScreen(int x, int y, int w, int h, boolean onlyUnselected,
				byte rubberType) {
			double[] min = new double[2];
			double[] max = new double[2];
			translateToPlot(min, x, y + h, 0, getRange(0, 0), getRange(1, 0));
			translateToPlot(max, x + w, y, 0, getRange(0, 0), getRange(1, 0));
			return collectRectangleFromData(min, max, onlyUnselected);
		}

		@Override
		public ZoneLeaf getLeafAt(Point point) {
			int d = getHandWidth();
			LinkedList<ZoneLeaf> found = collectRectangleFromScreen(point.x - d / 2, point.y - d / 2, d, d, false,
					AbstractRubberband.RubberType.Normal);
			return found.isEmpty() ? null : found.getFirst();
		}

		public boolean hasLeafAt(Point point) {
			return getLeafAt(point) != null;
		}

		/** Rings the selected objects. */
		public void markSelectionObjects(Graphics2D g, Color color) {
			int[] p = new int[2];
			for (ZoneLeaf leaf : selectionList) {
				FloatWindowPlot2D.this.translateToScreenInt(p, leaf);
				PlotImages.drawSelection(g, leaf, p, 1.0, null, true);
			}
		}

		@Override
		public void paintZone(Graphics2D g, byte flag, double scale) {
			paint(g, flag, scale);
		}

		/** Paints the data area, the axes and their labels of the first plot. */
		public void paint(Graphics2D g, byte flag, double scale) {
			paint(g, flag, scale, 0);
			if ((flag & 1) == 0) {
				return;
			}
			plotYaxis.paint(g, flag, scale, 0);
			plotXaxis.paintZone(g, flag, scale);
		}

		/** Paints the background and grid of the data area of plot plotIndex. */
		public void paint(Graphics2D g, byte flag, double scale, int plotIndex) {
			if (!paintBackground(g, flag)) {
				return;
			}
			AxisRange xr = getRange(0, plotIndex);
			AxisRange yr = getRange(1, plotIndex);
			double[] p = new double[2];
			g.setColor(new Color(235, 235, 235));
			synchronized (xr.getTickList()) {
				for (TickInfo tick : xr.getTickList()) {
					translateToScreenDouble(p, tick.pos, yr.getMin(), xr, yr);
					g.drawLine((int) p[0], origoY, (int) p[0], origoY + height);
				}
			}
			synchronized (yr.getTickList()) {
				for (TickInfo tick : yr.getTickList()) {
					translateToScreenDouble(p, xr.getMin(), tick.pos, xr, yr);
					g.drawLine(origoX, (int) p[1], origoX + width, (int) p[1]);
				}
			}
			g.setColor(axisColor);
			g.setStroke(axisStroke);
			g.drawRect(origoX, origoY, width, height);
		}
	}

	/** The x axis below the data area: range 0's ticks and the x label. */
	public class PlotXaxis extends PlotZone {
		public PlotXaxis(Color color) {
			super(color, 1.0);
		}

		@Override
		public void paintZone(Graphics2D g, byte flag, double scale) {
			if ((flag & 1) == 0) {
				return;
			}
			AxisRange xr = getRange(0, 0);
			g.setClip(null);
			g.setFont(AxisFont);
			g.setColor(Color.darkGray);
			FontMetrics fm = g.getFontMetrics();
			synchronized (xr.getTickList()) {
				for (TickInfo tick : xr.getTickList()) {
					int x = origoX + (int) Math.round((tick.pos - xr.getMin()) * xr.getDivAbs() * width);
					g.drawLine(x, origoY, x, origoY + 4);
					g.drawString(tick.text, x - fm.stringWidth(tick.text) / 2, origoY + 5 + fm.getAscent());
				}
			}
			String label = getLabel(0);
			g.drawString(label, origoX + (width - fm.stringWidth(label)) / 2, origoY + height - 4);
		}
	}

	/** The y axis to the left of the data area: the ticks of each plot's y range and the y label. */
	public class PlotYaxis extends PlotZone {
		public PlotYaxis(Color color, double share, double length) {
			super(color, share);
		}

		@Override
		public void paintZone(Graphics2D g, byte flag, double scale) {
			paint(g, flag, scale, 0);
		}

		public void paint(Graphics2D g, byte flag, double scale, int plotIndex) {
			if ((flag & 1) == 0) {
				return;
			}
			AxisRange yr = getRange(1, plotIndex);
			g.setClip(null);
			g.setFont(AxisFont);
			g.setColor(Color.darkGray);
			FontMetrics fm = g.getFontMetrics();
			int right = origoX + width;
			synchronized (yr.getTickList()) {
				for (TickInfo tick : yr.getTickList()) {
					int y = origoY + height - (int) Math.round((tick.pos - yr.getMin()) * yr.getDivAbs() * height);
					g.drawLine(right - 4, y, right, y);
					g.drawString(tick.text, right - 6 - fm.stringWidth(tick.text), y + fm.getAscent() / 2);
				}
			}
			Graphics2D rotated = (Graphics2D) g.create();
			rotated.rotate(-Math.PI / 2);
			String label = getLabel(1);
			rotated.drawString(label, -(origoY + (height + fm.stringWidth(label)) / 2), origoX + fm.getAscent());
			rotated.dispose();
		}
	}
}
