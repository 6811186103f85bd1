package se.telsatia.map.dataimport;

/**
 * A reusable holder for one value read from a file, so that reading many cells makes no objects.
 * A cell that is missing or is not a number is an error.
 */
public class FastDecimal {
  private double value;
  private boolean error;

  public FastDecimal setValue(double value) {
    this.value = value;
    error = false;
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
    error = true;
    return this;
  }

  public boolean isError() {
    return error;
  }

  /** The value, NaN for an error. */
  public double getValue() {
    return value;
  }
}
