package se.telsatia.map.common.progress;

/**
 * Reports the progress of a long task.
 */
public interface ProgressManager {

	void setInfoText(String text);
}
