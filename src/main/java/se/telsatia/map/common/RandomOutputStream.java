package se.telsatia.map.common;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes saved objects: a header with the save version, then per object a block of named values
 * ended by endProperties, which RandomInputStream.readProperties reads back as a MapProperty.
 */
public class RandomOutputStream extends DataOutputStream {
	public static final int SAVE_VERSION = 100;
	static final byte END = 0;
	static final byte BOOLEAN = 1;
	static final byte INT = 2;
	static final byte DOUBLE = 3;
	static final byte STRING = 4;
	static final byte BOOLEAN_ARRAY = 5;

	public RandomOutputStream(OutputStream out) throws IOException {
		super(out);
		writeInt(SAVE_VERSION);
	}

	public void writePropertyBoolean(String name, boolean value) throws IOException {
		writeByte(BOOLEAN);
		writeUTF(name);
		writeBoolean(value);
	}

	public void writePropertyInt(String name, int value) throws IOException {
		writeByte(INT);
		writeUTF(name);
		writeInt(value);
	}

	public void writePropertyDouble(String name, double value) throws IOException {
		writeByte(DOUBLE);
		writeUTF(name);
		writeDouble(value);
	}

	public void writePropertyString(String name, String value) throws IOException {
		writeByte(STRING);
		writeUTF(name);
		writeUTF(value);
	}

	public void writePropertyBooleanArray(String name, boolean[] value) throws IOException {
		writeByte(BOOLEAN_ARRAY);
		writeUTF(name);
		writeInt(value.length);
		for (boolean b : value) {
			writeBoolean(b);
		}
	}

	/** Ends the block of named values of one object. */
	public void endProperties() throws IOException {
		writeByte(END);
	}
}
