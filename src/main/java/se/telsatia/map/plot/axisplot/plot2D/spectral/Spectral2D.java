/*
 * Ties a spectral plot to its window. Built fresh, it sets init.rowPrimary to false before
 * creating the FloatWindowSpectralOld, so the plot is made with that setting, and then installs it
 * with setPlot. Read back from a stream, the superclass restores everything.
 */
package se.telsatia.map.plot.axisplot.plot2D.spectral;

import java.io.IOException;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.main.Plot_GUI;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.AbstractPlotBaseWindow;

/** The window of a spectral plot (FloatWindowSpectralOld) in the data tree: rows as spectra. */
public class Spectral2D extends AbstractPlotBaseWindow {

	public Spectral2D(Plot_GUI plotGUI, PlotInit init) {
		super(plotGUI, init);
		init.rowPrimary = false;
		setPlot(new FloatWindowSpectralOld(this, init, 0, 0, 0, 0), init);
	}

	public Spectral2D(RandomInputStream in, MapProperty prop) throws IOException {
		super(in, prop);
	}

	@Override
	public byte getTreeType() {
		return 5;
	}

	@Override
	protected String getDefaultTitle() {
		return "Spectra";
	}

	@Override
	protected String getHelpID() {
		return "evinceSpectral";
	}
}
