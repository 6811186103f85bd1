package se.telsatia.map.common.swing.filechooser;

import java.io.File;

/** File name tests. */
public class FileTools {

	/** True when the file's extension is one of the given ones, in any case. */
	public static boolean hasExtension(File file, String... extensions) {
		String extension = jopensaveDialog.getFileExtension(file);
		for (String ext : extensions) {
			if (ext.equalsIgnoreCase(extension)) {
				return true;
			}
		}
		return false;
	}
}
