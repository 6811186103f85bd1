package se.telsatia.map.register;

/**
 * Thrown when a license text has a line that is not "Key: value" or a value of the wrong form.
 */
public class RegKeyParserException extends Exception {
	public RegKeyParserException(String message) {
		super(message);
	}
}
