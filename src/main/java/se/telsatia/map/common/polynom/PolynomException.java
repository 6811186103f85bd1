package se.telsatia.map.common.polynom;

/** A formula that cannot be read or computed, such as a syntax error or an unknown variable. */
public class PolynomException extends Exception {
	public PolynomException(String message) {
		super(message);
	}
}
