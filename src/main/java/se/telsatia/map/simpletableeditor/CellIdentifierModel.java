package se.telsatia.map.simpletableeditor;

import java.io.File;

import javax.swing.table.AbstractTableModel;

import se.telsatia.map.dataimport.FastDecimal;

/**
 * The data of an import as a table of rows and columns, in one or more layers (sheets, image
 * bands). The _Transpose methods read a cell of the current layer by its row and column in the
 * file.
 */
public abstract class CellIdentifierModel extends AbstractTableModel {
  private final int rows;
  private final int columns;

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
