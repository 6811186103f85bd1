package se.telsatia.map.datasetcontainer.matrix;

import se.telsatia.map.model.AbstractModel;

/** A result matrix of a model, such as its explained variances. */
public class ModelMatrix extends MVmatrix {
	private final AbstractModel model;

	public ModelMatrix(int rows, int columns, AbstractModel model) {
		super(rows, columns);
		this.model = model;
	}

	public AbstractModel getModel() {
		return model;
	}
}
