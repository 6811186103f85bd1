package se.telsatia.map.datasetcontainer.matrix;

/** A data matrix held in memory. */
public class MVmatrix extends AbstractDataMatrix {
  private final double[][] values;
  private final int columns;

  public MVmatrix(int rows, int columns) {
    values = new double[rows][columns];
    this.columns = columns;
  }

  @Override
  public int getRowCount() {
    return values.length;
  }

  @Override
  public int getColumnCount() {
    return columns;
  }

  @Override
  public double getValue(int row, int column) {
    return values[row][column];
  }

  @Override
  public void setValue(int row, int column, double value) {
    values[row][column] = value;
  }
}
