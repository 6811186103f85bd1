package se.telsatia.map.common.wizard;

/**
 * Thrown when the chosen inputs of a wizard cannot be merged into one result.
 */
public class MergeException extends Exception {

	public MergeException(String message) {
		super(message);
	}
}
