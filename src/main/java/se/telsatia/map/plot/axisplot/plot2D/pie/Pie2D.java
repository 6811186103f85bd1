package se.telsatia.map.plot.axisplot.plot2D.pie;

import java.io.IOException;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.common.error.ErrorHandler;
import se.telsatia.map.main.Plot_GUI;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.AbstractPlotBaseWindow;

/**
 * The Class Pie2D.
 */
@SuppressWarnings("serial")
public class Pie2D extends AbstractPlotBaseWindow {


	/**
	 * Instantiates a new pie2 d.
	 *
	 * @param plotGUI the plot gui
	 * @param pInit    the init
	 */
	public Pie2D(Plot_GUI plotGUI, PlotInit pInit) {

		super(plotGUI, pInit);
		try {
			FloatWindowPie pie = new FloatWindowPie(this, pInit, 0.1, 0.1, 0.9, 0.9);
			floatPlotWindow = pie;
			addWindow(floatPlotWindow, 0, 4);

			pie.setTitle(pInit.title);
			pie.setLabel((byte) 1, pInit.axisLabels[1]);
			// An empty label is replaced and written back into pInit, so the shared init object
			// changes too. A null label is kept as it is.
			if ("".equals(pInit.axisLabels[0]))
				pInit.axisLabels[0] = "Series";
			pie.setLabel((byte) 0, pInit.axisLabels[0]);
		} catch (Exception e) {
			// A failure is shown in a dialog, and the window is still constructed, possibly
			// without its pie window.
			ErrorHandler.logAndShowEvinceErrorDialogForException(e);
		}
	}

	/**
	 * Instantiates a new pie2 d.
	 *
	 * @param ras  the input stream
	 * @param prop the MapProperty
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public Pie2D(RandomInputStream ras, MapProperty prop) throws IOException {
		// The state comes from the stream through the superclass; no float window is built here.
		super(ras, prop);
	}

	@Override
	public byte getTreeType() {
		return 8;
	}

	@Override
	protected String getDefaultTitle() {
		return "Pie Chart";
	}

	@Override
	protected String getHelpID() {
		return "evincePiechart";
	}
}
