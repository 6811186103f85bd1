package se.telsatia.map.plot.axisplot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.telsatia.map.common.NiceDataFormat;

/** The shown range of one axis and its ticks at round steps. */
public class AxisRange implements Cloneable {
	private double min;
	private double max = 1;
	private double tickGap = 0.1;
	private boolean doublePrecision = true;
	private List<TickInfo> tickList = Collections.synchronizedList(new ArrayList<>());

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	/** Sets the range; an empty range is widened by one on each side. */
	public void setMinMax(double min, double max) {
		if (min == max) {
			min -= 1;
			max += 1;
		}
		this.min = Math.min(min, max);
		this.max = Math.max(min, max);
	}

	/** One over the range's width: data units to the share of the axis. */
	public double getDivAbs() {
		return 1.0 / (max - min);
	}

	/** The value at a share of the range: 0 gives min, 1 gives max. */
	public double transform(double share) {
		return min + share * (max - min);
	}

	public boolean isInside(double value) {
		return value >= min && value <= max;
	}

	public boolean isInside(double first, double second) {
		return isInside(first) && isInside(second);
	}

	public double getTickGap() {
		return tickGap;
	}

	public List<TickInfo> getTickList() {
		return tickList;
	}

	/** With double precision off, ticks fall on whole numbers only, as for counts. */
	public void setDoublePrecision(boolean doublePrecision) {
		this.doublePrecision = doublePrecision;
	}

	/** Places about count ticks at a step of 1, 2 or 5 times a power of ten. */
	public void calculateTicks(int count) {
		double raw = (max - min) / Math.max(1, count);
		double power = Math.pow(10, Math.floor(Math.log10(raw)));
		double step = power * (raw / power < 1.5 ? 1 : raw / power < 3.5 ? 2 : raw / power < 7.5 ? 5 : 10);
		if (!doublePrecision) {
			step = Math.max(1, Math.round(step));
		}
		tickGap = step;
		List<TickInfo> ticks = new ArrayList<>();
		for (double pos = Math.ceil(min / step) * step; pos <= max + step * 1e-9; pos += step) {
			double rounded = Math.abs(pos) < step * 1e-9 ? 0 : pos;
			ticks.add(new TickInfo(rounded, NiceDataFormat.toString(rounded, 6)));
		}
		tickList = Collections.synchronizedList(ticks);
	}

	@Override
	public AxisRange clone() throws CloneNotSupportedException {
		AxisRange copy = (AxisRange) super.clone();
		copy.tickList = Collections.synchronizedList(new ArrayList<>(tickList));
		return copy;
	}
}
