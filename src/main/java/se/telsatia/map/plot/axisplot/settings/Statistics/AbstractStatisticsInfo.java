package se.telsatia.map.plot.axisplot.settings.Statistics;

import javax.swing.JLabel;

import se.telsatia.map.plot.axisplot.settings.AbstractSettingsPanel;

/** A statistic a plot can draw over the values of a layer, such as their mean. */
public abstract class AbstractStatisticsInfo {
	private final int type;
	private final String name;
	private final String description;

	protected AbstractStatisticsInfo(int type, String name, String description) {
		this.type = type;
		this.name = name;
		this.description = description;
	}

	/** The statistic of the values, which are sorted and not missing; NaN for none. */
	public abstract double calculate(double[] sorted);

	public int getType() {
		return type;
	}

	public String toNiceString() {
		return name;
	}

	/** A panel that tells what the statistic is. */
	public AbstractSettingsPanel createSettingsPanel() {
		AbstractSettingsPanel panel = new AbstractSettingsPanel() {
		};
		panel.add(new JLabel(description));
		return panel;
	}

	@Override
	public String toString() {
		return name;
	}
}
