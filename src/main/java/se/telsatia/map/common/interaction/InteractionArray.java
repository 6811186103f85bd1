package se.telsatia.map.common.interaction;

/**
 * The objects (rows or columns of one data matrix) that a plot marks when its selection is passed
 * on to the other plots of the same data.
 */
public class InteractionArray {
	private final boolean[] marked;

	public InteractionArray(int size) {
		marked = new boolean[size];
	}

	public void set(int index) {
		set(index, true);
	}

	/** Indices outside the array are ignored, since the other plot may show fewer objects. */
	public void set(int index, boolean value) {
		if (index >= 0 && index < marked.length) {
			marked[index] = value;
		}
	}

	public boolean get(int index) {
		return index >= 0 && index < marked.length && marked[index];
	}

	public int size() {
		return marked.length;
	}
}
