package se.telsatia.map.plot.axisplot.plot2D.serie;

import java.io.IOException;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.AbstractPlotBaseWindow;
import se.telsatia.map.plot.axisplot.plot2D.FloatWindowPlot2D;

/**
 * A plot of series of bars or boxes along x. blockImage remembers, per screen column, the span
 * last drawn there, so that bars that fall on the same pixels are drawn once.
 */
public abstract class AbstractFloatWindowSerie extends FloatWindowPlot2D {
	protected int[][] blockImage;

	public AbstractFloatWindowSerie(AbstractPlotBaseWindow plot, PlotInit init, double x, double y, double width,
			double height) {
		super(plot, init, x, y, width, height);
	}

	public AbstractFloatWindowSerie(RandomInputStream in, MapProperty property) throws IOException {
		super(in, property);
	}

	/** Text about the plot for the information window: what it shows and how much is selected. */
	public String getInformation() {
		return "<html><b>Plot - " + plot + "</b><br>Selected: " + selectionList.size() + "</html>";
	}
}
