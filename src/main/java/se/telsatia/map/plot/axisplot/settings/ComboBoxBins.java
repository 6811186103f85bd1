package se.telsatia.map.plot.axisplot.settings;

/**
 * The number of bins of a histogram, and the range they cover: the data's range, or a range set
 * by hand.
 */
public class ComboBoxBins extends AbstractPlotSettingsBox {
	private boolean manualRange;
	private double minRange;
	private double maxRange;

	public ComboBoxBins(int bins) {
		for (int count : new int[] { 5, 10, 15, 20, 30, 50, 100 }) {
			addType(count + " bins", count);
		}
		setBins(bins);
	}

	public int getBins() {
		return getSelectedType();
	}

	/** Selects the count, adding it when it is not offered. */
	public void setBins(int bins) {
		for (int i = 0; i < getItemCount(); i++) {
			setSelectedIndex(i);
			if (getSelectedType() == bins) {
				return;
			}
		}
		addType(bins + " bins", bins);
		setSelectedIndex(getItemCount() - 1);
	}

	public boolean hasManualRange() {
		return manualRange;
	}

	/** Sets the range by hand. */
	public void setManualRange(double min, double max) {
		manualRange = true;
		minRange = min;
		maxRange = max;
	}

	public double getMinRange() {
		return minRange;
	}

	public double getMaxRange() {
		return maxRange;
	}

	public void setMinRange(double minRange) {
		this.minRange = minRange;
	}

	public void setMaxRange(double maxRange) {
		this.maxRange = maxRange;
	}
}
