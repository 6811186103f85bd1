package se.telsatia.map.common;

import java.util.HashMap;
import java.util.Map;

/**
 * The named values of one saved object, read back from a RandomInputStream. hasProperty also
 * remembers the name it asked for, so that the getLV methods read that last value.
 */
public class MapProperty {
	private final Map<String, Object> values = new HashMap<>();
	private String lastName;

	public void put(String name, Object value) {
		values.put(name, value);
	}

	public boolean hasProperty(String name) {
		lastName = name;
		return values.containsKey(name);
	}

	public boolean getPropertyBoolean(String name, boolean defaultValue) {
		Object value = values.get(name);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	public int getPropertyInt(String name, int defaultValue) {
		Object value = values.get(name);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	public double getPropertyDouble(String name, double defaultValue) {
		Object value = values.get(name);
		return value instanceof Double ? (Double) value : defaultValue;
	}

	public String getPropertyString(String name, String defaultValue) {
		Object value = values.get(name);
		return value instanceof String ? (String) value : defaultValue;
	}

	/** The boolean array of the name that hasProperty asked for last. */
	public boolean[] getLVBooleanArray() {
		return (boolean[]) values.get(lastName);
	}
}
