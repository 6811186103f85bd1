package se.telsatia.map.common;

/** A fixed number of flags, such as the selected points of a plot. */
public class BooleanArray {
	private final boolean[] flags;

	public BooleanArray(int size) {
		flags = new boolean[size];
	}

	public BooleanArray(boolean[] flags) {
		this.flags = flags;
	}

	public int size() {
		return flags.length;
	}

	public boolean get(int index) {
		return flags[index];
	}

	public void set(int index) {
		set(index, true);
	}

	public void set(int index, boolean value) {
		flags[index] = value;
	}

	/** How many flags are set. */
	public int getSetCount() {
		int count = 0;
		for (boolean flag : flags) {
			if (flag) {
				count++;
			}
		}
		return count;
	}

	public boolean hasSelection() {
		return getSetCount() > 0;
	}

	public boolean[] getInternalArray() {
		return flags;
	}
}
