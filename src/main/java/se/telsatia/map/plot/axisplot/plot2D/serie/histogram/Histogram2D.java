/*
 * Ties a histogram to its window in one of two ways. Built fresh, it creates a
 * FloatWindowHistogram covering 0.1 to 0.9 of the window, installs it with setPlot and sets label
 * 1 to "Count". Read back from a stream, the superclass restores everything.
 */
package se.telsatia.map.plot.axisplot.plot2D.serie.histogram;

import java.io.IOException;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.main.Plot_GUI;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.AbstractPlotBaseWindow;

/** The window of a histogram (FloatWindowHistogram) in the data tree. */
public class Histogram2D extends AbstractPlotBaseWindow {

	public Histogram2D(Plot_GUI plotGUI, PlotInit init) {
		super(plotGUI, init);
		FloatWindowHistogram histogram = new FloatWindowHistogram(this, init, 0.1, 0.1, 0.9, 0.9);
		setPlot(histogram, init);
		histogram.setLabel((byte) 1, "Count");
	}

	public Histogram2D(RandomInputStream in, MapProperty prop) throws IOException {
		super(in, prop);
	}

	@Override
	public byte getTreeType() {
		return 8;
	}

	@Override
	protected String getDefaultTitle() {
		return "Histogram";
	}

	@Override
	protected String getHelpID() {
		return "evinceHistogram";
	}
}
