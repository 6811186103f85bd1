package se.telsatia.map.plot.axisplot.plot2D.serie;

import java.awt.Graphics2D;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.AbstractAxisLayer;
import se.telsatia.map.plot.axisplot.AbstractAxisPlot;

/** A layer of a serie plot, which may draw statistics of its objects, such as their mean. */
public abstract class AbstractSerieLayer extends AbstractAxisLayer {

	public AbstractSerieLayer(AbstractAxisPlot plot, PlotInit init, RandomInputStream in, MapProperty prop, int index) {
		super(plot, init, in, prop, index);
	}

	public boolean hasStatistics() {
		return false;
	}

	/** Draws the layer's statistics at the given offset and scale. */
	public void drawStatistics(Graphics2D g, double offset, double scale) {
	}
}
