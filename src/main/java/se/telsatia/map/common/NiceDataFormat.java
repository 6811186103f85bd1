package se.telsatia.map.common;

import java.math.BigDecimal;
import java.math.MathContext;

/** Short, readable text for numbers in plots and tables. */
public class NiceDataFormat {

	/** The value with at most 6 significant digits, without trailing zeros. */
	public static String toString(double value) {
		return toString(value, 6);
	}

	/** The value with at most the given number of significant digits, without trailing zeros. */
	public static String toString(double value, int digits) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return String.valueOf(value);
		}
		if (value == Math.rint(value) && Math.abs(value) < 1e15) {
			return String.valueOf((long) value);
		}
		return new BigDecimal(value).round(new MathContext(digits)).stripTrailingZeros().toString();
	}

	/** A number in the text is shown nicely; other text is kept as it is. */
	public static String tryGetNiceString(String text) {
		try {
			return toString(Double.parseDouble(text.trim()));
		} catch (NumberFormatException | NullPointerException e) {
			return text;
		}
	}
}
