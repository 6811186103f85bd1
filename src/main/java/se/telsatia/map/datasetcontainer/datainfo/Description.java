package se.telsatia.map.datasetcontainer.datainfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Named columns of text that describe the rows (or the columns) of a data matrix, such as sample
 * names or wavelengths.
 */
public class Description {
	private final int size;
	private final List<String> names = new ArrayList<>();
	private final List<Object[]> columns = new ArrayList<>();

	public Description(int size) {
		this.size = size;
	}

	public void addStringColumn(String name) {
		names.add(name);
		columns.add(new Object[size]);
	}

	public void setValue(int index, int column, Object value) {
		columns.get(column)[index] = value;
	}

	public Object getValue(int index, int column) {
		return columns.get(column)[index];
	}

	public int getSize() {
		return size;
	}

	public int getColumnCount() {
		return columns.size();
	}

	public String getColumnName(int column) {
		return names.get(column);
	}
}
