package se.telsatia.map.dataimport;

import java.io.File;

/**
 * A kind of file that can be imported: its file extensions, the description the open dialog
 * shows for them, and the import panel that reads the chosen files.
 */
public abstract class AbstractImportInfo {
	protected AbstractImportPanel importPanel;

	public abstract String getDescription();

	public abstract String[] getExt();

	protected abstract AbstractImportPanel createImportPanel(ImportInterface ii) throws Exception;

	/** Reads the files into a new import panel, which this info keeps. */
	public AbstractImportPanel getImportPanel(ImportInterface ii) throws Exception {
		importPanel = createImportPanel(ii);
		return importPanel;
	}

	/** The ways several files of this kind may be merged; 0 when they cannot. */
	public byte getMultipleMergeTypes() {
		return 0;
	}

	public boolean supportDataSource() {
		return true;
	}

	/** True when the imported data is an image, whose layers are shown as pictures. */
	protected boolean isImage() {
		return false;
	}

	public boolean isMultiLayer() {
		return false;
	}

	/** HTML that describes the file in the open dialog's preview, or null. */
	public String getPreviewDescription(File file) {
		return null;
	}

	/** The file the open dialog's preview shows, or null. */
	public File getPreviewFile(File file) {
		return null;
	}
}
