package se.telsatia.map.plot.axisplot.settings;

import se.telsatia.map.datasetcontainer.matrix.AbstractDataMatrix;

/**
 * The variable an axis shows: one entry per variable of the matrix (its columns, or its rows when
 * the objects are columns). Type 0 is a variable's value.
 */
public class ComboBoxAxis extends AbstractPlotSettingsBox {
  private final AbstractDataMatrix matrix;
  private final boolean observationTag;

  public ComboBoxAxis(AbstractDataMatrix matrix, boolean objectsAreRows, int selected) {
    this.matrix = matrix;
    this.observationTag = objectsAreRows;
    int count = objectsAreRows ? matrix.getColumnCount() : matrix.getRowCount();
    for (int i = 0; i < count; i++) {
      addItem(matrix.getName(!objectsAreRows, i));
    }
    if (count > 0) {
      setSelectedIndex(Math.min(selected, count - 1));
    }
  }

  public AbstractDataMatrix getMatrix() {
    return matrix;
  }

  @Override
  public int getSelectedType() {
    return 0;
  }

  /** The selected variable's index. */
  public int getAxisIndex() {
    return getSelectedIndex();
  }

  /** True when the objects are the matrix rows. */
  public boolean getObservationTag() {
    return observationTag;
  }

  /** The selected variable's value for object index. */
  public double getValue(int index) {
    return observationTag ? matrix.getValue(index, getAxisIndex()) : matrix.getValue(getAxisIndex(), index);
  }
}
