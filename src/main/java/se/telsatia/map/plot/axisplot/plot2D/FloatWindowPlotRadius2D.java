package se.telsatia.map.plot.axisplot.plot2D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.IOException;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.datasetcontainer.datainfo.InnerColumnBoolean;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.AbstractAxisLayer;
import se.telsatia.map.plot.axisplot.AbstractPlotBaseWindow;
import se.telsatia.map.plot.axisplot.AxisRange;
import se.telsatia.map.plot.axisplot.TickInfo;

/**
 * A plot around a centre, such as a radar plot: both axes share range 0, and the plot ground is a
 * square with circles at the ticks and one spoke per object.
 */
public abstract class FloatWindowPlotRadius2D extends FloatWindowPlot2D {

	public FloatWindowPlotRadius2D(AbstractPlotBaseWindow plot, PlotInit init, double x, double y, double width,
			double height) {
		super(plot, init, x, y, width, height);
	}

	public FloatWindowPlotRadius2D(RandomInputStream in, MapProperty property) throws IOException {
		super(in, property);
	}

	/** The ground of a plot around a centre. */
	public class PlotRadiusGrid extends PlotGrid {

		public PlotRadiusGrid(Color color, double width, double height) {
			super(color, width, height);
		}

		/** The data area is the largest square in the zone; there are no axes beside it. */
		@Override
		public void layout(int x, int y, int w, int h) {
			int side = Math.max(1, Math.min(w, h) - 2 * GAP);
			setPlotSize(x + (w - side) / 2, y + (h - side) / 2, side, side);
		}

		/**
		 * Which objects of the layer are included: null when all are. A matrix's row description may
		 * hold an include column; none is kept here, so all are.
		 */
		public InnerColumnBoolean getIncludeColumn(AbstractAxisLayer layer) {
			return null;
		}

		/** Paints the circles at range 0's ticks and one spoke per object, starting at the top. */
		public void paint(Graphics2D g, byte flag, double scale, int plotIndex, int spokes, boolean labels) {
			if ((flag & 1) == 0) {
				return;
			}
			g.setColor(background);
			g.fillRect(origoX - GAP, origoY - GAP, width + 2 * GAP, height + 2 * GAP);
			AxisRange range = getRange(0, plotIndex);
			int[] center = new int[2];
			int[] edge = new int[2];
			translateToScreenInt(center, 0, 0, range, range);
			g.setColor(new Color(220, 220, 220));
			synchronized (range.getTickList()) {
				for (TickInfo tick : range.getTickList()) {
					if (tick.pos > 0) {
						translateToScreenInt(edge, tick.pos, 0, range, range);
						int r = edge[0] - center[0];
						g.drawOval(center[0] - r, center[1] - r, 2 * r, 2 * r);
						if (labels) {
							g.drawString(tick.text, edge[0] + 2, center[1] - 2);
						}
					}
				}
			}
			for (int i = 0; i < spokes; i++) {
				double angle = 0.5 * Math.PI + i * 2 * Math.PI / spokes;
				translateToScreenInt(edge, Math.cos(angle) * range.getMax(), Math.sin(angle) * range.getMax(), range, range);
				g.drawLine(center[0], center[1], edge[0], edge[1]);
			}
		}
	}
}
