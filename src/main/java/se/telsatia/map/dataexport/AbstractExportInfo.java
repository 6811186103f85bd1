package se.telsatia.map.dataexport;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.swing.table.TableModel;

import se.telsatia.map.common.error.ErrorHandler;
import se.telsatia.map.common.swing.filechooser.jopensaveDialog;

/** Writes tables of data to text files: tab-separated (.txt) or comma-separated (.csv). */
public abstract class AbstractExportInfo {

	/** Asks for a file and writes the table to it; transposed, its columns become the rows. */
	public static void ExportDataNow(TableModel model, boolean transpose) {
		jopensaveDialog dialog = new jopensaveDialog("Export data", null);
		dialog.addExtension("txt", "Tab separated text (*.txt)");
		dialog.addExtension("csv", "Comma separated values (*.csv)");
		if (dialog.saveshow()) {
			try {
				write(model, dialog.getSelectedFile(), transpose);
			} catch (IOException e) {
				ErrorHandler.logAndShowEvinceErrorDialogForException(e);
			}
		}
	}

	/**
	 * Writes the column names, then one line per row; a .csv file separates with commas. A value
	 * that holds the separator is quoted.
	 */
	public static void write(TableModel model, File file, boolean transpose) throws IOException {
		String separator = jopensaveDialog.getFileExtension(file).equals("csv") ? "," : "\t";
		int rows = transpose ? model.getColumnCount() : model.getRowCount();
		int columns = transpose ? model.getRowCount() : model.getColumnCount();
		try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8)) {
			if (!transpose) {
				for (int column = 0; column < columns; column++) {
					out.print((column > 0 ? separator : "") + text(model.getColumnName(column), separator));
				}
				out.println();
			}
			for (int row = 0; row < rows; row++) {
				for (int column = 0; column < columns; column++) {
					Object value = transpose ? model.getValueAt(column, row) : model.getValueAt(row, column);
					out.print((column > 0 ? separator : "") + text(value, separator));
				}
				out.println();
			}
		}
	}

	/** The value as text, quoted when it holds the separator or a quote. */
	private static String text(Object value, String separator) {
		String text = value == null ? "" : String.valueOf(value);
		return text.contains(separator) || text.contains("\"") ? "\"" + text.replace("\"", "\"\"") + "\"" : text;
	}
}
