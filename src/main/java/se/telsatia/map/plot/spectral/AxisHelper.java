package se.telsatia.map.plot.spectral;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.text.SimpleDateFormat;
import java.util.Date;

import se.telsatia.map.common.NiceDataFormat;

public class AxisHelper {
	private static final double pow10_8 = Math.pow(10., 8.);
	private static final double pow10_min8 = Math.pow(10., -8.);

	private final AbstractPlotPanel plotPanel;
	private final double min;
	private final double max;
	private final double abs;
	private final double conversionValue;
	private final long axisDate;
	protected String[] values;

	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public AxisHelper(
			AbstractPlotPanel pp,
			double min,
			double max,
			double abs,
			double conversionValue,
			long axisDate,
			String[] values
	) {
		this.plotPanel = pp;
		this.min = min * conversionValue;
		this.max = max * conversionValue;
		this.abs = abs * conversionValue;
		this.conversionValue = conversionValue;
		this.axisDate = axisDate;
		this.values = values;
	}

	/**
	 * Draws ticks on the X axis
	 *
	 * @param axisTic size of ticks
	 * @param start   Y position of the X axis
	 * @param width   width of axis
	 * @param showZeroLine  true if the zero line is wanted on X
	 */
	public void drawXaxis(Graphics2D g, int axisTic, int start, int width, boolean showZeroLine) {
		if (abs <= 0.0) {
			return;
		}

		double gap = findSuitableGap(abs, width);
		// Starts at the multiple of gap nearest min, which can lie below min; the range check
		// skips those ticks.
		double ticVal = Math.round(min / gap) * gap;
		double[] p = new double[2];
		double value;
		String valText;
		FontMetrics fm = g.getFontMetrics();
		String oldText = null;

		while (ticVal <= max) {
			// Rounds to 8 decimals to remove drift from adding gap repeatedly, so labels such as
			// 0.30000000000000004 print as 0.3.
			value = Math.round(ticVal * pow10_8) * pow10_min8;
			if (value >= min && value <= max) {
				g.setColor(plotPanel.getGridColor());
				// Ticks are in converted units, while Real2Screen expects the panel's own units.
				plotPanel.Real2Screen(p, value / conversionValue, 0.0);
				g.drawLine((int) p[0], start, (int) p[0], start + axisTic);

				valText = formatText(value);

				// Skip labels repeating the previous one
				if (oldText == null || !oldText.equals(valText)) {
					g.setColor(plotPanel.getForeground());
					g.drawString(valText, (int) p[0] - fm.stringWidth(valText) / 2,
							start + axisTic + fm.getHeight());
					oldText = valText;
				}

			}
			ticVal = ticVal + gap;
		}
		if (showZeroLine && min <= 0.0 && max >= 0.0) {
			plotPanel.Real2Screen(p, 0.0, 0.0);
			g.setColor(plotPanel.getZeroColor());
			g.drawLine((int) p[0], start, (int) p[0], start + axisTic);
		}
	}

	/**
	 * Draws tick on Y axis
	 *
	 * @param height size of the axis used to space the ticks
	 * @param start   X position of the Y axis
	 * @param width   width of axis
	 * @param showZeroLine  true if the zero line is wanted
	 */
	public void drawYaxis(Graphics2D g, int height, int start, int width, boolean showZeroLine) {

		if (abs <= 0.0) {
			return;
		}

		double gap = findSuitableGap(abs, height);
		double ticVal = Math.round(min / gap) * gap;
		double value;
		String valText;
		double[] p = new double[2];
		FontMetrics fm = g.getFontMetrics();

		while (ticVal <= max) {
			value = Math.round(ticVal * pow10_8) * pow10_min8;
			if (value >= min && value <= max) {
				g.setColor(plotPanel.getGridColor());
				plotPanel.Real2Screen(p, 0.0, value / conversionValue);
				g.drawLine(start, (int) p[1], start + width, (int) p[1]);

				valText = NiceDataFormat.toString(value);
				g.setColor(plotPanel.getForeground());
				g.drawString(valText, start - fm.stringWidth(valText) - 5, (int) p[1] + fm.getHeight() / 3);

			}
			ticVal = ticVal + gap;
		}
		if (showZeroLine && min <= 0.0 && max >= 0.0) {
			plotPanel.Real2Screen(p, 0.0, 0.0);
			g.setColor(plotPanel.getZeroColor());
			g.drawLine(start, (int) p[1], start + width, (int) p[1]);
		}
	}

	protected String formatText(double value) {
		if (values != null) {
			// The cast truncates toward zero, so -0.5 maps to label 0. Indexes past the end show
			// the last label.
			int index = (int) (value);
			if (index >= 0 && index < values.length) {
				return NiceDataFormat.tryGetNiceString(values[index]);
			}

			if (index >= values.length) {
				return NiceDataFormat.tryGetNiceString(values[values.length - 1]);
			}
		} else if (axisDate > 0) {
			// value times axisDate gives milliseconds since the epoch.
			Date date = new Date((long) (value * axisDate));
			return simpleDateFormat.format(date);
		}
		return NiceDataFormat.toString(value);
	}
	/**
	 * Tries to find a suitable gap for the tick markers
	 *
	 * @param interval width of interval
	 * @param pixels  computer area of interval
	 * @return suitable gap
	 */
	private double findSuitableGap(double interval, double pixels) {
		// Without pixels or with a near-empty range, a fixed tiny gap is used instead of dividing
		// by zero.
		if (pixels <= 0 || interval < 1.0e-7) {
			return 1.0e-7;
		}
		// Aims for one tick per 80 pixels. Example: abs 7 over 400 pixels gives 1.4, exponent 0,
		// digits 14, snapped to 10, so the gap is 1.0.
		double suitableGap = interval / (pixels / 80.0);
		double exponent = decimalExponent(suitableGap);
		double digits = Math.round(suitableGap * Math.pow(10, -exponent + 1.0));
		double snapped;
		// Snaps the first two significant digits to 10, 25, 50, 75 or 100, so gaps read as 1, 2.5,
		// 5 or 7.5 times a power of ten.
		if (digits >= 0 && digits < 15) {
			snapped = 10;
		} else if (digits >= 15 && digits < 35) {
			snapped = 25;
		} else if (digits >= 35 && digits < 65) {
			snapped = 50;
		} else if (digits >= 65 && digits < 85) {
			snapped = 75;
		} else {
			snapped = 100;
		}
		suitableGap = snapped * Math.pow(10, exponent - 1.0);
		if (Double.compare(suitableGap, 0.0) == 0) {
			suitableGap = interval;
		}
		return suitableGap;
	}


	/**
	 * Returns the decimal exponent of the first significant digit
	 */
	private int decimalExponent(double gap) {
		int pos = 0;
		if (Double.compare(gap, 0.0) == 0) {
			return pos;
		}
		// An infinite gap would never drop below 10 in the loop below, so it returns early.
		if (Double.isInfinite(gap)) {
			return pos;
		}

		gap = Math.abs(gap);
		if (gap < 1.0) {
			while (gap < 1.0) {
				gap = gap * 10.0;
				pos = pos - 1;
			}
		} else {
			while (gap >= 10.0) {
				gap = gap * 0.1;
				pos = pos + 1;
			}
		}
		return pos;
	}


}
