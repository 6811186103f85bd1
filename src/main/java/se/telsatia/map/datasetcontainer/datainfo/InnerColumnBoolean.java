package se.telsatia.map.datasetcontainer.datainfo;

/** A column of yes or no per object, such as which objects are included in a plot. */
public class InnerColumnBoolean {
	private final boolean[] values;

	public InnerColumnBoolean(int size, boolean value) {
		values = new boolean[size];
		java.util.Arrays.fill(values, value);
	}

	public boolean getValueBool(int index) {
		return values[index];
	}
}
