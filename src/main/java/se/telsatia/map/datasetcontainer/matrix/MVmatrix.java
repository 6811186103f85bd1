/*
 * Keeps every value in a two-dimensional double array sized at construction, and writes any data
 * matrix to a random stream in a layout that read turns back into an MVmatrix.
 */
package se.telsatia.map.datasetcontainer.matrix;

import java.io.IOException;

import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.common.RandomOutputStream;
import se.telsatia.map.datasetcontainer.datainfo.Description;

/** A data matrix held in memory. */
public class MVmatrix extends AbstractDataMatrix {
	private final double[][] values;
	/**
	 * Kept apart from the array because a matrix of zero rows has no row to take the width from.
	 */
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

	/** Writes the values and the row and column names of a matrix, for read. */
	public static void write(RandomOutputStream out, AbstractDataMatrix matrix) throws IOException {
		// The layout is the row count, the column count, the values row by row, then each row name
		// and each column name; a 2 by 3 matrix gives 2 ints, 6 doubles and 5 strings. getName
		// supplies the names, so a missing one is written as its number from 1.
		out.writeInt(matrix.getRowCount());
		out.writeInt(matrix.getColumnCount());
		for (int row = 0; row < matrix.getRowCount(); row++) {
			for (int column = 0; column < matrix.getColumnCount(); column++) {
				out.writeDouble(matrix.getValue(row, column));
			}
		}
		for (int row = 0; row < matrix.getRowCount(); row++) {
			out.writeUTF(matrix.getName(true, row));
		}
		for (int column = 0; column < matrix.getColumnCount(); column++) {
			out.writeUTF(matrix.getName(false, column));
		}
	}

	public static MVmatrix read(RandomInputStream in) throws IOException {
		// Arguments are evaluated left to right, so the row count is read before the column count,
		// as write puts them.
		MVmatrix matrix = new MVmatrix(in.readInt(), in.readInt());
		for (int row = 0; row < matrix.getRowCount(); row++) {
			for (int column = 0; column < matrix.getColumnCount(); column++) {
				matrix.setValue(row, column, in.readDouble());
			}
		}
		// The names always come back as a one-column Name description, even where the written
		// matrix had none.
		matrix.setRowDescription(readNames(in, matrix.getRowCount()));
		matrix.setColumnDescription(readNames(in, matrix.getColumnCount()));
		return matrix;
	}

	private static Description readNames(RandomInputStream in, int size) throws IOException {
		Description names = new Description(size);
		names.addStringColumn("Name");
		for (int i = 0; i < size; i++) {
			names.setValue(i, 0, in.readUTF());
		}
		return names;
	}
}
