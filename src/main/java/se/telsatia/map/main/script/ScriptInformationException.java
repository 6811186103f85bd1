package se.telsatia.map.main.script;

/** Ends a statement with a message for the user, from the script's message function. */
public class ScriptInformationException extends Exception {
	public ScriptInformationException(String message) {
		super(message);
	}
}
