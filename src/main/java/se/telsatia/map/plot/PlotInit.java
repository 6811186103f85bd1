package se.telsatia.map.plot;

import se.telsatia.map.datasetcontainer.DataTreeInterface;
import se.telsatia.map.datasetcontainer.matrix.AbstractDataMatrix;

/**
 * What a new plot is made of: the data node it shows, its title and its axis labels (0 for x, 1
 * for y). Objects are the matrix rows, or its columns when rowPrimary is false.
 */
public class PlotInit {
	public String title;
	public String[] axisLabels = { "", "" };
	public boolean rowPrimary = true;
	private final DataTreeInterface data;

	public PlotInit(DataTreeInterface data, String title) {
		this.data = data;
		this.title = title;
	}

	public DataTreeInterface getDataTreeInterface() {
		return data;
	}

	/** The matrix the plot shows, or null when its data is not a matrix. */
	public AbstractDataMatrix getMatrix() {
		return data instanceof AbstractDataMatrix ? (AbstractDataMatrix) data : null;
	}
}
