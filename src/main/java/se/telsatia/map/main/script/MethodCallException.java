package se.telsatia.map.main.script;

/** A call of a function that does not exist or is given the wrong number of arguments. */
public class MethodCallException extends Exception {
	public MethodCallException(String message) {
		super(message);
	}
}
