/*
 * Ties a radar plot to its window in one of two ways. Built fresh, it creates a FloatWindowRadar
 * covering 0.1 to 0.9 of the window, installs it with setPlot and gives it a settings panel headed
 * "Value". Read back from a stream, the superclass restores the plot, and only the settings panel
 * is made anew.
 */
package se.telsatia.map.plot.axisplot.plot2D.radar;

import java.io.IOException;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.main.Plot_GUI;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.AbstractPlotBaseWindow;

/** The window of a radar plot (FloatWindowRadar) in the data tree. */
public class Radar2D extends AbstractPlotBaseWindow {

	public Radar2D(Plot_GUI plotGUI, PlotInit init) {
		super(plotGUI, init);
		FloatWindowRadar radar = new FloatWindowRadar(this, init, 0.1, 0.1, 0.9, 0.9);
		setPlot(radar, init);
		radar.setAccessorPanel(radar.createSettingsPanel("Value"));
	}

	public Radar2D(RandomInputStream in, MapProperty prop) throws IOException {
		super(in, prop);
		floatPlotWindow.setAccessorPanel(floatPlotWindow.createSettingsPanel("Value"));
	}

	@Override
	public byte getTreeType() {
		return 18;
	}

	@Override
	protected String getDefaultTitle() {
		return "Radar";
	}

	@Override
	protected String getHelpID() {
		return "evinceRadar";
	}
}
