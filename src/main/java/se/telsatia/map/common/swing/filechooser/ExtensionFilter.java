package se.telsatia.map.common.swing.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter of jopensaveDialog: accepts folders and files whose extension matches one of its
 * patterns (see jopensaveDialog.equalExtension). It carries a file type id and the reader, such
 * as an import info, that opens the files it accepts.
 */
public class ExtensionFilter extends FileFilter {
	final String[] ext;
	final Object reader;
	private final String description;
	private final byte id;

	public ExtensionFilter(String[] ext, String description, byte id, Object reader) {
		this.ext = ext;
		this.description = description;
		this.id = id;
		this.reader = reader;
	}

	@Override
	public boolean accept(File file) {
		return file != null && (file.isDirectory() || hasExtension(file));
	}

	/** True when the file's extension matches one of the patterns. */
	public boolean hasExtension(File file) {
		String extension = jopensaveDialog.getFileExtension(file);
		for (String pattern : ext) {
			if (jopensaveDialog.equalExtension(extension, pattern.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/** What opens the accepted files, such as an import info; null for none. */
	public Object getReader() {
		return reader;
	}

	public String getExtension(int index) {
		return ext[index];
	}

	public byte getExtType() {
		return id;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
