package se.telsatia.map.plot.axisplot.plot2D.serie.histogram;

import java.util.ArrayList;
import java.util.Arrays;

import se.telsatia.map.plot.axisplot.ZoneLeaf;

/**
 * The bins of one layer's histogram: bin j holds the objects whose value is nearest
 * min + j * binsize, so that the first and the last bin are centred on the range's ends. With
 * statistics on, it also keeps the mean, median, standard deviation and skewness of the values.
 */
public class HistogramClass extends ArrayList<ArrayList<ZoneLeaf>> {
	private final HistogramLayer layer;
	private final boolean statistics;
	private double binsize = 1;
	private int maxinbin;
	private int number;
	private double mean;
	private double median;
	private double sd;
	private double skew;

	public HistogramClass(HistogramLayer layer, boolean statistics) {
		this.layer = layer;
		this.statistics = statistics;
	}

	/** Sorts the layer's visible objects with values in minmax into bins of them. */
	public void fillBins(double[] minmax, int bins) {
		clear();
		for (int j = 0; j < bins; j++) {
			add(new ArrayList<>());
		}
		binsize = bins > 1 ? (minmax[1] - minmax[0]) / (bins - 1) : Math.max(1e-12, minmax[1] - minmax[0]);
		ArrayList<Double> values = new ArrayList<>();
		for (ZoneLeaf leaf : layer.getRootList()) {
			double value = leaf.getValue((byte) 0);
			if (leaf.isVisibleAndNotMissing() && value >= minmax[0] && value <= minmax[1]) {
				int j = bins > 1 ? (int) Math.round((value - minmax[0]) / binsize) : 0;
				get(Math.min(bins - 1, j)).add(leaf);
				values.add(value);
			}
		}
		maxinbin = stream().mapToInt(ArrayList::size).max().orElse(0);
		number = values.size();
		if (statistics) {
			calculateStatistics(values.stream().mapToDouble(Double::doubleValue).sorted().toArray());
		}
	}

	private void calculateStatistics(double[] sorted) {
		int n = sorted.length;
		if (n == 0) {
			mean = median = sd = skew = Double.NaN;
			return;
		}
		mean = Arrays.stream(sorted).average().orElse(Double.NaN);
		median = n % 2 == 1 ? sorted[n / 2] : (sorted[n / 2 - 1] + sorted[n / 2]) / 2;
		double m2 = Arrays.stream(sorted).map(v -> (v - mean) * (v - mean)).sum() / n;
		double m3 = Arrays.stream(sorted).map(v -> Math.pow(v - mean, 3)).sum() / n;
		sd = n > 1 ? Math.sqrt(m2 * n / (n - 1)) : 0;
		skew = m2 == 0 ? 0 : m3 / Math.pow(m2, 1.5);
	}

	public double getBinsize() {
		return binsize;
	}

	public HistogramLayer getLayer() {
		return layer;
	}

	/** The count of the fullest bin. */
	public int getMaxinbin() {
		return maxinbin;
	}

	/** The number of objects in the bins. */
	public double getNumber() {
		return number;
	}

	public double getMean() {
		return mean;
	}

	public double getMedian() {
		return median;
	}

	public double getSd() {
		return sd;
	}

	public double getSkew() {
		return skew;
	}

	@Override
	public String toString() {
		return layer.toString();
	}
}
