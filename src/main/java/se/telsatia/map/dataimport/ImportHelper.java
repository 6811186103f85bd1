package se.telsatia.map.dataimport;

import java.io.File;

/** Helpers for files that are imported and saved. */
public class ImportHelper {

	/** The file with each character that file systems forbid in a name replaced by '_'. */
	public static File createLegalFile(File file) {
		return new File(file.getParentFile(), file.getName().replaceAll("[\\\\/:*?\"<>|]", "_"));
	}
}
