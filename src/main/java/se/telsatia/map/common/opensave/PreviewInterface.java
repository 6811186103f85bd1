package se.telsatia.map.common.opensave;

import java.io.File;

/** A preview beside the file list of jopensaveDialog, shown for the selected file. */
public interface PreviewInterface {
	/** Shows the file; null when nothing is selected. */
	void configure(File file);
}
