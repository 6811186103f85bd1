package se.telsatia.map.plot.axisplot.plot2D.scatter;

import java.io.IOException;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.datasetcontainer.matrix.AbstractDataMatrix;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.AbstractPlotBaseWindow;
import se.telsatia.map.plot.axisplot.plot2D.FloatWindowPlot2D;

/** The base of scatter plots, whose objects are dots at their values of two variables. */
public abstract class FloatWindowScatter extends FloatWindowPlot2D {

	/**
	 * The value of object origIndex for variable axisIndex of the matrix, whose objects are its rows
	 * when objectsAreRows, else its columns. Type 0 is the value itself, type 1 the value divided by the
	 * variable's largest absolute value, so that it lies in -1..1.
	 */
	public static double getLeafValueOrigIndex(int origIndex, AbstractDataMatrix matrix, int type, int axisIndex,
			boolean objectsAreRows) {
		double value = objectsAreRows ? matrix.getValue(origIndex, axisIndex) : matrix.getValue(axisIndex, origIndex);
		if (type != 1) {
			return value;
		}
		double largest = 0;
		for (int i = 0; i < (objectsAreRows ? matrix.getRowCount() : matrix.getColumnCount()); i++) {
			double other = Math.abs(getLeafValueOrigIndex(i, matrix, 0, axisIndex, objectsAreRows));
			largest = other > largest ? other : largest;
		}
		return largest == 0 ? value : value / largest;
	}

	public FloatWindowScatter(AbstractPlotBaseWindow plot, PlotInit init, double x, double y, double width, double height) {
		super(plot, init, x, y, width, height);
	}

	public FloatWindowScatter(RandomInputStream in, MapProperty property) throws IOException {
		super(in, property);
	}
}
