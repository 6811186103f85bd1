package se.telsatia.map.plot.axisplot.plot2D.radar;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.util.Iterator;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.AbstractAxisLayer;
import se.telsatia.map.plot.axisplot.AbstractAxisPlot;
import se.telsatia.map.plot.axisplot.AxisRange;
import se.telsatia.map.plot.axisplot.ZoneLeaf;
import se.telsatia.map.plot.axisplot.plot2D.FloatWindowPlot2D;
import se.telsatia.map.plot.axisplot.settings.ComboBoxAxis;

/**
 * The objects of a radar plot: each on its spoke at its value of the variable in box 0, scaled to
 * the range -1..1 (type 1), joined by lines in the layer's colour and labelled with their names.
 */
public class RadarLayer extends AbstractAxisLayer {

	public RadarLayer(AbstractAxisPlot plot, PlotInit init, RandomInputStream in, MapProperty prop, int index) {
		super(plot, init, in, prop, index);
		if (settingsBoxMap.containsKey((byte) 0)) {
			((ComboBoxAxis) settingsBoxMap.get((byte) 0)).setType(1);
		}
	}

	public Iterator<ZoneLeaf> getLeafIterator() {
		return rootList.iterator();
	}

	/** The sum of the visible objects' values, which each object's share is of. */
	public double getSum() {
		return rootList.stream().filter(ZoneLeaf::isVisibleAndNotMissing).mapToDouble(leaf -> leaf.getValue((byte) 0)).sum();
	}

	public boolean isShowLines() {
		return true;
	}

	/** Draws a line in the layer's colour, keeping the stroke that is set. */
	public void drawLineNoSet(Graphics2D g, int x1, int y1, int x2, int y2) {
		g.setColor(getColor());
		g.drawLine(x1, y1, x2, y2);
	}

	/** Draws a circle at the mean of the visible values. */
	public void drawStatistics(Graphics2D g, int plotIndex, double scale) {
		double mean = getSum() / Math.max(1, getNrVisibleObjects());
		int[] center = new int[2];
		int[] edge = new int[2];
		AxisRange range = plot.getRange(0, plotIndex);
		FloatWindowPlot2D.PlotGrid ground = ((FloatWindowRadar) plot).getPlotGround();
		ground.translateToScreenInt(center, 0, 0, range, range);
		ground.translateToScreenInt(edge, Math.abs(mean), 0, range, range);
		int r = edge[0] - center[0];
		g.setColor(getColor());
		g.setStroke(new BasicStroke((float) scale, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 4f, 4f }, 0f));
		g.drawOval(center[0] - r, center[1] - r, 2 * r, 2 * r);
	}

	@Override
	public String getLabel(ZoneLeaf leaf) {
		return getComment(leaf);
	}
}
