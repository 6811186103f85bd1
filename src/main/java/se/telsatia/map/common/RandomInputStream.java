/*
 * Reads back what a RandomOutputStream wrote: the constructor reads the version header at once,
 * and each readProperties call reads one object's block of typed, named values into a MapProperty,
 * up to the end marker.
 */
package se.telsatia.map.common;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads what a RandomOutputStream wrote. */
public class RandomInputStream extends DataInputStream {
	private final int saveVersion;

	public RandomInputStream(InputStream in) throws IOException {
		super(in);
		// Read in the constructor because the writer puts the version before any block.
		saveVersion = readInt();
	}

	/** The version of the program that saved the stream. */
	public int getSaveVersion() {
		return saveVersion;
	}

	/** Reads the next block of named values. */
	public MapProperty readProperties() throws IOException {
		MapProperty property = new MapProperty();
		// Each entry is a type byte, a name, then a value whose encoding depends on that type.
		for (byte type = readByte(); type != RandomOutputStream.END; type = readByte()) {
			String name = readUTF();
			switch (type) {
				case RandomOutputStream.BOOLEAN:
					property.put(name, readBoolean());
					break;
				case RandomOutputStream.INT:
					property.put(name, readInt());
					break;
				case RandomOutputStream.DOUBLE:
					property.put(name, readDouble());
					break;
				case RandomOutputStream.STRING:
					property.put(name, readUTF());
					break;
				case RandomOutputStream.BOOLEAN_ARRAY:
					// The element count written before the elements sizes the array; a negative
					// count throws NegativeArraySizeException.
					boolean[] array = new boolean[readInt()];
					for (int i = 0; i < array.length; i++) {
						array[i] = readBoolean();
					}
					property.put(name, array);
					break;
				default:
					// Reading cannot go on past an unknown type, since the size of its value is
					// unknown.
					throw new IOException("Unknown property type " + type + " for " + name);
			}
		}
		return property;
	}
}
