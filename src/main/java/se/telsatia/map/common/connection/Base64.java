package se.telsatia.map.common.connection;

import java.io.FilterOutputStream;

/**
 * Base64 text of bytes, as a whole or written through a stream.
 */
public class Base64 {

	public static String encodeBytes(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/** Encodes what is written to it into the wrapped stream; close writes the last characters. */
	public static class OutputStream extends FilterOutputStream {

		public OutputStream(java.io.OutputStream out) {
			super(java.util.Base64.getEncoder().wrap(out));
		}
	}
}
