/*
 * Offers none, mean and median. None is a plain Integer type; mean and median are ComboItems
 * holding AbstractStatisticsInfo objects. The typeOf override lets getSelectedType and setSelected
 * find those entries by the info's type.
 */
package se.telsatia.map.plot.axisplot.settings;

import java.util.Arrays;

import se.telsatia.map.common.swing.ComboItem;
import se.telsatia.map.plot.axisplot.settings.Statistics.AbstractStatisticsInfo;

/** The statistic a layer draws: none (type 2), the mean (0) or the median (1) of its values. */
public class ComboBoxStatistics extends AbstractPlotSettingsBox {

	public ComboBoxStatistics() {
		addType("None", 2);
		addItem(new ComboItem("Mean", new AbstractStatisticsInfo(0, "Mean", "The mean of the values") {
			@Override
			public double calculate(double[] sorted) {
				// An empty array has no average, so it gives NaN.
				return Arrays.stream(sorted).average().orElse(Double.NaN);
			}
		}));
		addItem(new ComboItem("Median", new AbstractStatisticsInfo(1, "Median", "The middle value") {
			@Override
			public double calculate(double[] sorted) {
				int n = sorted.length;
				// Odd lengths take the middle value; even lengths average the two middle ones.
				// Sorted 1, 3, 5, 9 gives (3 + 5) / 2 = 4.
				return n == 0 ? Double.NaN : n % 2 == 1 ? sorted[n / 2] : (sorted[n / 2 - 1] + sorted[n / 2]) / 2;
			}
		}));
	}

	@Override
	protected int typeOf(Object entry) {
		Object object = objectOf(entry);
		return object instanceof AbstractStatisticsInfo ? ((AbstractStatisticsInfo) object).getType() : super.typeOf(entry);
	}

	/** The selected statistic, or null for none. */
	public AbstractStatisticsInfo getStatistics() {
		Object object = objectOf(getSelectedItem());
		// The None entry holds an Integer, so it gives null.
		return object instanceof AbstractStatisticsInfo ? (AbstractStatisticsInfo) object : null;
	}
}
