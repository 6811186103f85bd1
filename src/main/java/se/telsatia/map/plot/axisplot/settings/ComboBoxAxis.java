package se.telsatia.map.plot.axisplot.settings;

import se.telsatia.map.datasetcontainer.matrix.AbstractDataMatrix;
import se.telsatia.map.plot.axisplot.plot2D.scatter.FloatWindowScatter;

/**
 * The variable an axis shows: one entry per variable of the matrix (its columns, or its rows when
 * the objects are columns).
 */
public class ComboBoxAxis extends AbstractPlotSettingsBox {
	private final AbstractDataMatrix matrix;
	private final boolean observationTag;
	private int type;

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

	/** The type of value shown, see FloatWindowScatter.getLeafValueOrigIndex. */
	@Override
	public int getSelectedType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** The selected variable's index. */
	public int getAxisIndex() {
		return getSelectedIndex();
	}

	/** True when the objects are the matrix rows. */
	public boolean getObservationTag() {
		return observationTag;
	}

	/** The selected variable's value of the type for object index. */
	public double getValue(int index) {
		return FloatWindowScatter.getLeafValueOrigIndex(index, matrix, type, getAxisIndex(), observationTag);
	}
}
