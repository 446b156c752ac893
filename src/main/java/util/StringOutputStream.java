package util;

import java.io.ByteArrayOutputStream;

/**
 * An output stream that keeps what is written, for a PrintStream or PrintWriter over it.
 */
public class StringOutputStream extends ByteArrayOutputStream {

	public String getString() {
		return toString();
	}
}
