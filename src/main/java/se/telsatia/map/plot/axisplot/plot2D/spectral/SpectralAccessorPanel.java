/*
 * Builds a column of checkboxes and spinners, each starting at the plot's current setting. On
 * change, each one passes a setter to update, which applies the new value and repaints. The panel
 * holds only the plot, the init whose matrix names x positions through getDescription, and an
 * empty settings box map. setSettingsBoxOption and SaveProperty do nothing. When the window is
 * reported created, axis 1's ticks are computed with tight true.
 */
package se.telsatia.map.plot.axisplot.plot2D.spectral;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.common.RandomOutputStream;
import se.telsatia.map.datasetcontainer.matrix.AbstractDataMatrix;
import se.telsatia.map.main.window.AbstractWindow_GUI;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.settings.AbstractPlotSettingsBox;

/**
 * The settings beside a spectral plot: one plot per spectrum in rows, how many rows show, shared
 * y ranges, the line width and the text size. It also names the x positions after the columns.
 */
public class SpectralAccessorPanel extends JPanel {
	private final FloatWindowSpectralOld plot;
	private final PlotInit init;
	private final Font descriptionFont = new Font(Font.SANS_SERIF, Font.PLAIN, 10);
	private final Map<Byte, AbstractPlotSettingsBox> settingsBoxMap = new LinkedHashMap<>();

	public SpectralAccessorPanel(FloatWindowSpectralOld plot, PlotInit init, RandomInputStream in, MapProperty property) {
		super(new GridBagLayout());
		this.plot = plot;
		this.init = init;
		JCheckBox rows = new JCheckBox("One plot per spectrum", plot.showMultiSpectral());
		rows.addActionListener(e -> update(() -> plot.setShowMultiSpectral(rows.isSelected())));
		JSpinner count = spinner(plot.getVisibleRowCount(), 1, 20);
		count.addChangeListener(e -> update(() -> plot.setVisibleRowCount((Integer) count.getValue())));
		JCheckBox same = new JCheckBox("Same y range", plot.spectrasHaveSameAxisRangeY());
		same.addActionListener(e -> update(() -> {
			// The y-range rule is set first, and then setShowMultiSpectral is called again with
			// its own current value.
			plot.setSpectrasHaveSameAxisRangeY(same.isSelected());
			plot.setShowMultiSpectral(plot.showMultiSpectral());
		}));
		JSpinner line = spinner(plot.getSpectralLineWidth(), 1, 10);
		line.addChangeListener(e -> update(() -> plot.setSpectralLineWidth((Integer) line.getValue())));
		JSpinner text = spinner(plot.getSpectralFontSize(), 6, 24);
		text.addChangeListener(e -> update(() -> plot.setSpectralFontSize((Integer) text.getValue())));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(4, 6, 0, 6);
		for (JComponent component : new JComponent[] { rows, new JLabel("Rows shown"), count, same, new JLabel("Line width"),
				line, new JLabel("Text size"), text }) {
			add(component, c);
		}
		c.weighty = 1;
		add(new JPanel(), c);
	}

	private static JSpinner spinner(int value, int min, int max) {
		// The start value is clamped into min..max because SpinnerNumberModel rejects a value
		// outside its bounds. For example, a saved line width of 0 shows as 1.
		return new JSpinner(new SpinnerNumberModel(Math.max(min, Math.min(max, value)), min, max, 1));
	}

	private void update(Runnable change) {
		// The change runs before the repaint, so the repaint sees the new value.
		change.run();
		plot.repaintPlot((byte) 7);
	}

	/** The name of column index, which labels x position index + 1. */
	public String getDescription(int index) {
		AbstractDataMatrix matrix = init.getMatrix();
		// A missing matrix or an index outside the columns gives an empty string, for example
		// index 5 when there are 5 columns.
		return matrix == null || index < 0 || index >= matrix.getColumnCount() ? "" : matrix.getName(false, index);
	}

	public int getDescriptionCount() {
		AbstractDataMatrix matrix = init.getMatrix();
		// Returns zero when there is no matrix.
		return matrix == null ? 0 : matrix.getColumnCount();
	}

	public Font getDescriptionFont() {
		return descriptionFont;
	}

	public Map<Byte, AbstractPlotSettingsBox> getSettingsBoxMap() {
		return settingsBoxMap;
	}

	public void setCreated(AbstractWindow_GUI frame, boolean created) {
		if (created) {
			// Nothing happens when created is false.
			plot.calculateAxisTicks(1, true, true);
		}
	}

	/** Options of settings boxes; this panel has none of its own. */
	public void setSettingsBoxOption(byte msg, Object[] option) {
	}

	/** The plot writes these settings itself. */
	public void SaveProperty(RandomOutputStream out) throws IOException {
	}

	public void cleanUp() {
		removeAll();
	}
}
