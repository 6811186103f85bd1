package se.telsatia.map.simpletableeditor;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import se.telsatia.map.dataimport.FastDecimal;

/**
 * The data of an import as a table of rows and columns, in one or more layers (sheets, image
 * bands), each of a type: data, or rejected. The _Transpose methods read a cell of the current
 * layer by its row and column in the file.
 */
public abstract class CellIdentifierModel extends AbstractTableModel {
	private final int rows;
	private final int columns;
	private final Map<Integer, Integer> layerTypes = new HashMap<>();

	/** The colour that marks layers of a type: grey for rejected (2), none for data; lighter when selected. */
	public static Color getColorByType(int type, boolean selected) {
		Color color = type == 2 ? new Color(150, 150, 150, 110) : new Color(255, 255, 255, 0);
		return selected ? color.brighter() : color;
	}

	public CellIdentifierModel(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
	}

	public abstract FastDecimal getDoubleAt_Transpose(int row, int column, FastDecimal fastDecimal);

	public abstract Object getValueAt_Transpose(int row, int column);

	@Override
	public int getRowCount() {
		return rows;
	}

	@Override
	public int getColumnCount() {
		return columns;
	}

	@Override
	public Object getValueAt(int row, int column) {
		return getValueAt_Transpose(row, column);
	}

	/** The cell's value in the current layer, NaN when it is missing or not a number. */
	public double getDoubleAt(int row, int column) {
		return getDoubleAt_Transpose(row, column, new FastDecimal()).getValue();
	}

	public int getLayerCount() {
		return 1;
	}

	public String getLayerName(int index) {
		return String.valueOf(index + 1);
	}

	/** The type of a layer: 0 for data, 2 for rejected, which is not imported. */
	public int getLayerType(int layer) {
		return layerTypes.getOrDefault(layer, 0);
	}

	public void setLayerType(int layer, int type) {
		layerTypes.put(layer, type);
	}

	/** Chooses the layer that the cell methods read. */
	public void setCurrentLayer(int layer) {
	}

	public boolean isMultiLayer() {
		return false;
	}

	/** The range every value lies in, or null when there is none. */
	public int[] getMinMax() {
		return null;
	}

	/** The folder the data came from, or null. */
	public File getRootFolder() {
		return null;
	}
}
