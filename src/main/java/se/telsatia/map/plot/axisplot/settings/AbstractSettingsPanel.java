package se.telsatia.map.plot.axisplot.settings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/** The settings of one option in an advanced settings dialog; its content goes in centerPanel. */
public abstract class AbstractSettingsPanel extends JPanel {
	protected final JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

	public AbstractSettingsPanel() {
		super(new BorderLayout());
		add(centerPanel, BorderLayout.CENTER);
	}
}
