/*
 * Builds the column of controls beside a histogram and owns the bin-count box that the plot reads
 * through getNumberBins and getBoxBins. The value, colour and statistics boxes are not made here;
 * they are taken from layer 0's settings box map under keys 0, 3 and 4, so they must already be in
 * that map. Three things run update, which recomputes both axes' ticks and repaints: a change in
 * the bin box, setMinMax, and the window being reported created. SaveProperty writes the keys that
 * the constructor reads back.
 */
package se.telsatia.map.plot.axisplot.plot2D.serie.histogram;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.common.RandomOutputStream;
import se.telsatia.map.main.window.AbstractWindow_GUI;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.settings.AbstractPlotSettingsBox;
import se.telsatia.map.plot.axisplot.settings.ComboBoxBins;
import se.telsatia.map.plot.axisplot.settings.Statistics.StatisticsAdvanceFrame;

/**
 * The settings beside a histogram: the variable counted, the colouring, the number of bins and
 * the statistic drawn, with optional components above and below them.
 */
public class HistogramAccessorPanel extends JPanel {
	private final FloatWindowHistogram plot;
	private final ComboBoxBins boxBins;

	/** bins 0 gives 10 bins; with a stream the saved bins and range are read from property. */
	public HistogramAccessorPanel(FloatWindowHistogram plot, PlotInit init, JComponent top, JComponent bottom, int bins,
			RandomInputStream in, MapProperty property) {
		super(new GridBagLayout());
		this.plot = plot;
		// Without a property, the given bins are used, falling back to 10 when bins is 0 or below.
		// With a property, the saved count is used, defaulting to 10, and bins is ignored.
		boxBins = new ComboBoxBins(property == null ? (bins > 0 ? bins : 10) : property.getPropertyInt("bins", 10));
		if (property != null && property.getPropertyBoolean("manual", false)) {
			// A manual range is restored only when manual was saved as true, with defaults of
			// 0..1.
			boxBins.setManualRange(property.getPropertyDouble("min", 0), property.getPropertyDouble("max", 1));
		}
		boxBins.addActionListener(e -> update());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(4, 6, 0, 6);
		if (top != null) {
			add(top, c);
		}
		add(new JLabel("Value"), c);
		add(plot.getLayer(0).getSettingsBoxMap().get((byte) 0), c);
		add(new JLabel("Colour"), c);
		add(plot.getLayer(0).getSettingsBoxMap().get((byte) 3), c);
		add(new JLabel("Bins"), c);
		add(boxBins, c);
		add(new JLabel("Statistics"), c);
		AbstractPlotSettingsBox statistics = plot.getLayer(0).getSettingsBoxMap().get((byte) 4);
		add(statistics, c);
		JButton advanced = new JButton("Advanced...");
		advanced.addActionListener(e -> new StatisticsAdvanceFrame(statistics, init).open());
		add(advanced, c);
		if (bottom != null) {
			add(bottom, c);
		}
		// This empty panel has weighty 1, so it takes the leftover height and keeps the controls
		// packed at the top.
		c.weighty = 1;
		add(new JPanel(), c);
	}

	private void update() {
		// Axis 0 is recalculated with tight false and axis 1 with tight true, and then the plot is
		// repainted.
		plot.calculateAxisTicks(0, true, false);
		plot.calculateAxisTicks(1, true, true);
		plot.repaintPlot((byte) 7);
	}

	public ComboBoxBins getBoxBins() {
		return boxBins;
	}

	public int getNumberBins() {
		return boxBins.getBins();
	}

	public void setBuckets(int bins) {
		boxBins.setBins(bins);
	}

	/** Sets the binned range by hand. */
	public void setMinMax(double min, double max) {
		boxBins.setManualRange(min, max);
		// Unlike setBuckets, this method calls update itself after setting the range.
		update();
	}

	public void setCreated(AbstractWindow_GUI frame, boolean created) {
		// Nothing happens when created is false.
		if (created) {
			update();
		}
	}

	public void SaveProperty(RandomOutputStream out) throws IOException {
		// Min and max are written even when the range is not manual, so the constructor always
		// finds all four keys.
		out.writePropertyInt("bins", getNumberBins());
		out.writePropertyBoolean("manual", boxBins.hasManualRange());
		out.writePropertyDouble("min", boxBins.getMinRange());
		out.writePropertyDouble("max", boxBins.getMaxRange());
	}

	public void cleanUp() {
		removeAll();
	}
}
