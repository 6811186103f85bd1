package se.telsatia.map.dataimport;

/**
 * A reusable holder for one value read from a file, so that reading many cells makes no objects.
 * A cell that is missing or is not a number is an error, held as NaN.
 */
public class FastDecimal {
	private double value;

	public FastDecimal setValue(double value) {
		this.value = value;
		return this;
	}

	public FastDecimal parseString(String text) {
		try {
			return setValue(Double.parseDouble(text.trim()));
		} catch (NumberFormatException | NullPointerException e) {
			return error();
		}
	}

	public FastDecimal error() {
		value = Double.NaN;
		return this;
	}

	/** The value, NaN for an error. */
	public double getValue() {
		return value;
	}
}
