package se.telsatia.map.datasetcontainer.matrix;

import java.awt.Point;
import java.lang.ref.Cleaner;

import javax.swing.JPopupMenu;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import se.telsatia.map.common.cleanup.MemoryMonitor;
import se.telsatia.map.datasetcontainer.AbstractDataTreeNode;
import se.telsatia.map.datasetcontainer.DataTreeInterface;
import se.telsatia.map.datasetcontainer.datainfo.Description;
import se.telsatia.map.main.Project_GUI;

/**
 * A table of numbers in the data tree: rows are objects (samples, pixels) and columns are
 * variables. Missing values are NaN. Descriptions name the rows and the columns. A matrix made
 * from another one keeps the original's row and column numbers (getNrefOrig, getKrefOrig).
 */
public abstract class AbstractDataMatrix extends AbstractDataTreeNode {
	private static final Cleaner CLEANER = Cleaner.create();
	private Description rowDescription;
	private Description columnDescription;
	protected final int memoryIndex;

	protected AbstractDataMatrix() {
		super("Data");
		memoryIndex = MemoryMonitor.createMemoryState(getClass(), name);
		if (memoryIndex >= 0) {
			int index = memoryIndex;
			CLEANER.register(this, () -> MemoryMonitor.finalizeMemoryState(index));
		}
	}

	public abstract int getRowCount();

	public abstract int getColumnCount();

	public abstract double getValue(int row, int column);

	public abstract void setValue(int row, int column, double value);

	/** The row's number in the data this matrix was made from. */
	public int getNrefOrig(int row) {
		return row;
	}

	/** The column's number in the data this matrix was made from. */
	public int getKrefOrig(int column) {
		return column;
	}

	@Override
	public void setName(String name) {
		super.setName(name);
		if (memoryIndex >= 0) {
			MemoryMonitor.nameMemoryState(memoryIndex, name + " (" + memoryIndex + ")");
		}
	}

	public Description getRowDescription() {
		return rowDescription;
	}

	public void setRowDescription(Description rowDescription) {
		this.rowDescription = rowDescription;
	}

	public Description getColumnDescription() {
		return columnDescription;
	}

	public void setColumnDescription(Description columnDescription) {
		this.columnDescription = columnDescription;
	}

	/** The name of a row or column: the first description column, else its number from 1. */
	public String getName(boolean isRow, int index) {
		Description description = isRow ? rowDescription : columnDescription;
		if (description != null && description.getColumnCount() > 0 && description.getValue(index, 0) != null) {
			return String.valueOf(description.getValue(index, 0));
		}
		return String.valueOf(index + 1);
	}

	/** The matrix as a table; with names, the first column holds the row names. */
	public TableModel createTableModel(boolean withNames) {
		int offset = withNames ? 1 : 0;
		return new AbstractTableModel() {
			@Override
			public int getRowCount() {
				return AbstractDataMatrix.this.getRowCount();
			}

			@Override
			public int getColumnCount() {
				return AbstractDataMatrix.this.getColumnCount() + offset;
			}

			@Override
			public String getColumnName(int column) {
				return column < offset ? "" : getName(false, column - offset);
			}

			@Override
			public Object getValueAt(int row, int column) {
				return column < offset ? getName(true, row) : getValue(row, column - offset);
			}
		};
	}

	/** Takes the matrix out of the project. */
	public void purge() {
		MemoryMonitor.purgeMemoryState(memoryIndex, null);
	}

	@Override
	public byte getTreeType() {
		return 2;
	}

	@Override
	public boolean addToPopup(Project_GUI gui, DataTreeInterface dti, Point point, JPopupMenu m, boolean isSPC) {
		m.add(Project_GUI.item("Remove", () -> gui.removeNode(this)));
		return true;
	}
}
