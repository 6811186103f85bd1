/*
 * Builds an import wizard from an import info. The info's panel reads the chosen files, an
 * optional second page lets the user check names or exclude layers, and endWizard turns the result
 * into matrices in the DataContainer that execute returns. The panel caches one
 * CellIdentifierModel, so the second page and endWizard work on the same model, and layers
 * excluded on the identifier page reach endWizard as layer type 2. execute creates the container,
 * so it must run before endWizard can add to it.
 */
package se.telsatia.map.dataimport;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import se.telsatia.map.common.wizard.AbstractWizard;
import se.telsatia.map.common.wizard.WizardDialog;
import se.telsatia.map.common.wizard.WizardPageClass;
import se.telsatia.map.datasetcontainer.DataContainer;
import se.telsatia.map.datasetcontainer.datainfo.Description;
import se.telsatia.map.dataimport.identifier.ImageIdentifierPanel;
import se.telsatia.map.datasetcontainer.matrix.MVmatrix;
import se.telsatia.map.simpletableeditor.CellIdentifier;
import se.telsatia.map.simpletableeditor.CellIdentifierModel;

/**
 * Imports files through the import panel of their kind. A panel with settings is followed by a
 * page that shows the data and tells which first row and column hold names; an image with layers
 * by a page where layers are looked at and may be excluded (ImageIdentifierPanel). An image becomes one
 * matrix of pixels by layers; other data one matrix per layer.
 */
public class ImportWizard extends AbstractWizard {
	private final AbstractImportInfo info;
	private final AbstractImportPanel panel;
	private final SettingsPage settingsPage = new SettingsPage();
	private final WizardPageClass identifierPage = new WizardPageClass();
	/**
	 * Created anew by each execute call and filled by endWizard; execute returns it only for an OK
	 * result.
	 */
	private DataContainer data;

	public ImportWizard(AbstractImportInfo info, File[] files) throws Exception {
		super("ImportWizard");
		this.info = info;
		// The lambda is the ImportInterface whose getFiles gives the chosen files; the info keeps
		// the panel it creates.
		panel = info.getImportPanel(() -> files);
		addPage(panel, "Import " + panel.getType());
		// At most one second page is added, and a settings page wins over the layer page.
		if (panel.hasSettings()) {
			addPage(settingsPage, "Import " + panel.getType() + " settings");
		} else if (info.isMultiLayer()) {
			addPage(identifierPage, "Import " + panel.getType() + " layers");
		}
		setPreferredSize(new Dimension(560, 420));
	}

	/** Runs the wizard; the imported data, or null when it was cancelled. */
	public DataContainer execute(Frame parent, String name) {
		data = new DataContainer(name);
		wizardWindow = new WizardDialog(parent, "Import", this, null, true, true, false);
		return wizardWindow.executeWizard() == JOptionPane.OK_OPTION ? data : null;
	}

	/** Reads the data while the import panel still holds its files. */
	@Override
	protected void endWizard(int result) {
		// Any result but OK adds nothing, and execute then returns null.
		if (result != JOptionPane.OK_OPTION) {
			return;
		}
		// Reuses the model the panel cached when a second page made it, so choices made there are
		// kept.
		CellIdentifierModel model = panel.getCellIdentifierModel(null, false);
		if (info.isMultiLayer()) {
			data.add(imageMatrix(model));
		} else {
			for (int layer = 0; layer < model.getLayerCount(); layer++) {
				// Type 2 marks a layer excluded on the identifier page.
				if (model.getLayerType(layer) == 2) {
					continue;
				}
				// getDoubleAt reads the current layer, so it is set before copying. Without a
				// settings page both boxes keep their initial checked state, so the first row and
				// column are read as names.
				model.setCurrentLayer(layer);
				MVmatrix matrix = tableMatrix(model, settingsPage.namesInFirstRow.isSelected(), settingsPage.namesInFirstColumn.isSelected());
				matrix.setName(model.getLayerName(layer));
				data.add(matrix);
			}
		}
	}

	/** One row per pixel, one column per layer that is not rejected. */
	private static MVmatrix imageMatrix(CellIdentifierModel model) {
		int rows = model.getRowCount();
		int columns = model.getColumnCount();
		// Indexes of the included layers; four layers with layer 1 excluded give {0, 2, 3} and a
		// matrix of three columns.
		int[] layers = java.util.stream.IntStream.range(0, model.getLayerCount()).filter(l -> model.getLayerType(l) != 2).toArray();
		MVmatrix matrix = new MVmatrix(rows * columns, layers.length);
		Description names = new Description(layers.length);
		names.addStringColumn("Layer");
		for (int i = 0; i < layers.length; i++) {
			names.setValue(i, 0, model.getLayerName(layers[i]));
			model.setCurrentLayer(layers[i]);
			for (int y = 0; y < rows; y++) {
				for (int x = 0; x < columns; x++) {
					// Pixels are laid out row by row: with 3 columns, pixel y 1, x 2 lands in row
					// 5.
					matrix.setValue(y * columns + x, i, model.getDoubleAt(y, x));
				}
			}
		}
		matrix.setColumnDescription(names);
		matrix.setName("Image");
		return matrix;
	}

	private static MVmatrix tableMatrix(CellIdentifierModel model, boolean firstRowNames, boolean firstColumnNames) {
		int r0 = firstRowNames ? 1 : 0;
		int c0 = firstColumnNames ? 1 : 0;
		// Names take the first row and column; a 5 by 4 table with both gives a 4 by 3 matrix, and
		// cell (1, 1) goes to (0, 0). Math.max keeps an empty table at size zero.
		MVmatrix matrix = new MVmatrix(Math.max(0, model.getRowCount() - r0), Math.max(0, model.getColumnCount() - c0));
		for (int row = r0; row < model.getRowCount(); row++) {
			for (int column = c0; column < model.getColumnCount(); column++) {
				matrix.setValue(row - r0, column - c0, model.getDoubleAt(row, column));
			}
		}
		if (firstRowNames) {
			// Column names come from row 0, shifted past the name column when there is one; row
			// names likewise come from column 0.
			matrix.setColumnDescription(names(matrix.getColumnCount(), i -> model.getValueAt(0, i + c0)));
		}
		if (firstColumnNames) {
			matrix.setRowDescription(names(matrix.getRowCount(), i -> model.getValueAt(i + r0, 0)));
		}
		return matrix;
	}

	private static Description names(int size, java.util.function.IntFunction<Object> value) {
		Description description = new Description(size);
		description.addStringColumn("Name");
		for (int i = 0; i < size; i++) {
			description.setValue(i, 0, value.apply(i));
		}
		return description;
	}

	@Override
	protected String getHelpID() {
		return "evinceImport";
	}

	@Override
	protected void pageChangedLocal(WizardPageClass newPage, int show) {
		// The settings table is refilled on each call with show 1, while the layer page is built
		// only while it is still empty, so its panel and shown spectra are kept.
		if (show == 1 && panel.hasSettings()) {
			settingsPage.show(panel.getCellIdentifierModel(null, true));
		} else if (show == 1 && identifierPage.getComponentCount() == 0) {
			identifierPage.setLayout(new BorderLayout());
			identifierPage.add(new ImageIdentifierPanel(panel.getCellIdentifierModel(null, true)), BorderLayout.CENTER);
			identifierPage.revalidate();
		}
	}

	/** Shows the data to import and which first row and column hold names. */
	private static class SettingsPage extends WizardPageClass implements CellIdentifier {
		private final JTable table = new JTable();
		private final JCheckBox namesInFirstRow = new JCheckBox("First row holds the variable names", true);
		private final JCheckBox namesInFirstColumn = new JCheckBox("First column holds the object names", true);

		SettingsPage() {
			setLayout(new BorderLayout());
			JPanel checks = new JPanel(new GridLayout(2, 1));
			checks.add(namesInFirstRow);
			checks.add(namesInFirstColumn);
			add(checks, BorderLayout.NORTH);
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			add(new JScrollPane(table), BorderLayout.CENTER);
		}

		void show(CellIdentifierModel model) {
			// The table shows only the first layer.
			model.setCurrentLayer(0);
			table.setModel(model);
		}
	}
}
