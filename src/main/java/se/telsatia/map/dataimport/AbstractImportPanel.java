package se.telsatia.map.dataimport;

import java.awt.LayoutManager;
import java.io.File;

import se.telsatia.map.common.progress.ProgressManager;
import se.telsatia.map.common.wizard.WizardPageClass;
import se.telsatia.map.simpletableeditor.CellIdentifierModel;

/**
 * The import wizard's page for one kind of file: it reads the chosen files and hands their data
 * on as a CellIdentifierModel.
 */
public abstract class AbstractImportPanel extends WizardPageClass {
	protected final File[] filenames;
	/** The model of the current choice; a panel sets it to null when the choice changes. */
	protected CellIdentifierModel ciModel;

	public AbstractImportPanel(File[] files) {
		this.filenames = files;
	}

	public AbstractImportPanel(LayoutManager layout, File[] files) {
		this(files);
		setLayout(layout);
	}

	public abstract CellIdentifierModel getTableModel(ProgressManager progress, boolean visible);

	/** The name of the kind of data, e.g. "Excel". */
	public abstract String getType();

	public abstract boolean hasSettings();

	/** The model of the current choice, made once until the choice changes. */
	public CellIdentifierModel getCellIdentifierModel(ProgressManager progress, boolean visible) {
		if (ciModel == null) {
			ciModel = getTableModel(progress, visible);
		}
		return ciModel;
	}
}
