package se.telsatia.map.plot.axisplot.plot2D.spectral;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.util.stream.IntStream;

import se.telsatia.map.common.MapProperty;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.datasetcontainer.matrix.AbstractDataMatrix;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.AbstractAxisLayer;
import se.telsatia.map.plot.axisplot.ZoneArray;
import se.telsatia.map.plot.axisplot.ZoneLeaf;

/**
 * The spectra of a matrix: one line (ZoneArray) per row, through its values at x = 1, 2, 3... for
 * the columns. The primary objects are the columns, the secondary the rows.
 */
public class SpectralLayer extends AbstractAxisLayer {

	/** How the lines are drawn. */
	public class LineStyle {
		public Stroke getStroke() {
			return new BasicStroke(((FloatWindowSpectralOld) plot).getSpectralLineWidth());
		}
	}

	public SpectralLayer(FloatWindowSpectralOld plot, PlotInit init, RandomInputStream in, MapProperty prop, int index) {
		super(plot, init, in, prop, index);
	}

	@Override
	protected void createLeaves() {
		int[] columns = IntStream.range(0, getListSize()).toArray();
		for (int row = 0; row < getNrObjects(); row++) {
			rootList.add(new ZoneArray(getColor(), (byte) 0, row, columns, this));
		}
	}

	/** The value of column primary in row secondary; x is the column's position. */
	@Override
	public double getValue(int primary, int secondary, byte axis) {
		return axis == 0 ? primary + 1 : getMatrix().getValue(secondary, primary);
	}

	/** The number of spectra: the matrix rows. */
	@Override
	public int getNrObjects() {
		AbstractDataMatrix matrix = getMatrix();
		return matrix == null ? 0 : matrix.getRowCount();
	}

	/** The number of points of each spectrum: the matrix columns. */
	public int getListSize() {
		AbstractDataMatrix matrix = getMatrix();
		return matrix == null ? 0 : matrix.getColumnCount();
	}

	@Override
	public int[] getPrimaryIndexArray() {
		return IntStream.range(0, getListSize()).toArray();
	}

	/** The spectrum's name. */
	@Override
	public String getComment(ZoneLeaf leaf, String lineBreak) {
		return getDescription(0, (byte) 1, leaf.getSecondaryIndex());
	}

	public LineStyle getLineStyle() {
		return new LineStyle();
	}

	/** Spectra are lines without marks at their points. */
	public boolean hasShapes() {
		return false;
	}

	/** Prepares a leaf that stands for one point of a spectrum before it is drawn. */
	public void initLeaf(ZoneLeaf leaf) {
		leaf.setSize(1);
	}
}
