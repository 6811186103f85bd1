/*
 * Adds a colour box under key 3 and a statistics box under key 4 to the layer's settings, and each
 * one repaints the plot when it changes. When a statistic is chosen, drawStatistics takes the
 * values of the visible, non-missing objects and has that statistic reduce them to one value. It
 * draws that value as a dashed vertical line from the bottom to the top of the y range, in a
 * darker shade of the layer colour.
 */
package se.telsatia.map.plot.axisplot.plot2D.serie.histogram;

import java.awt.BasicStroke;
import java.awt.Graphics2D;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.AbstractAxisPlot;
import se.telsatia.map.plot.axisplot.ZoneLeaf;
import se.telsatia.map.plot.axisplot.plot2D.FloatWindowPlot2D;
import se.telsatia.map.plot.axisplot.plot2D.serie.AbstractSerieLayer;
import se.telsatia.map.plot.axisplot.settings.ComboBoxAxis;
import se.telsatia.map.plot.axisplot.settings.ComboBoxColor;
import se.telsatia.map.plot.axisplot.settings.ComboBoxStatistics;
import se.telsatia.map.plot.axisplot.settings.Statistics.AbstractStatisticsInfo;

/**
 * The objects of a histogram, counted by their value of the variable in box 0, coloured by box 3,
 * with the statistic of box 4 drawn over them.
 */
public class HistogramLayer extends AbstractSerieLayer {

	public HistogramLayer(AbstractAxisPlot plot, PlotInit init, RandomInputStream in, MapProperty prop, int index) {
		super(plot, init, in, prop, index);
		ComboBoxColor color = new ComboBoxColor();
		color.addActionListener(e -> plot.repaintPlot((byte) 7));
		settingsBoxMap.put((byte) 3, color);
		ComboBoxStatistics statistics = new ComboBoxStatistics();
		statistics.addActionListener(e -> plot.repaintPlot((byte) 4));
		settingsBoxMap.put((byte) 4, statistics);
	}

	private AbstractStatisticsInfo getStatistics() {
		return ((ComboBoxStatistics) settingsBoxMap.get((byte) 4)).getStatistics();
	}

	@Override
	public boolean hasStatistics() {
		// drawStatistics calls calculate on this same statistic, so it depends on this being true.
		return getStatistics() != null;
	}

	/** A dashed line across the plot at the statistic of the visible values. */
	@Override
	public void drawStatistics(Graphics2D g, double offset, double scale) {
		// The values are passed to the statistic sorted in ascending order.
		double[] values = rootList.stream().filter(ZoneLeaf::isVisibleAndNotMissing).mapToDouble(leaf -> leaf.getValue((byte) 0))
				.sorted().toArray();
		double value = getStatistics().calculate(values);
		// Nothing is drawn when the statistic is NaN or lies outside axis 0's range, for example a
		// mean of 12 on a range of 0..10.
		if (Double.isNaN(value) || !plot.getRange(0, 0).isInside(value)) {
			return;
		}
		FloatWindowPlot2D.PlotGrid ground = ((FloatWindowPlot2D) plot).getPlotGround();
		int[] bottom = new int[2];
		int[] top = new int[2];
		// Both ends share the same x and take axis 1's minimum and maximum, so the line spans the
		// full height of the range.
		ground.translateToScreenInt(bottom, value, plot.getRange(1, 0).getMin(), 0);
		ground.translateToScreenInt(top, value, plot.getRange(1, 0).getMax(), 0);
		g.setColor(getColor().darker());
		g.setStroke(new BasicStroke((float) (2 * scale), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 6f, 4f }, 0f));
		// offset shifts only x, and it is truncated to whole pixels.
		g.drawLine(bottom[0] + (int) offset, bottom[1], top[0] + (int) offset, top[1]);
	}

	/** The index of the variable counted. */
	public int getAxisIndex() {
		return ((ComboBoxAxis) settingsBoxMap.get((byte) 0)).getAxisIndex();
	}
}
