package RalraTia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Collects bytes; toText gives the UTF-8 text of all of them so far. */
public class ByteAccumulator {

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public void append(byte[] data) {
		bytes.write(data, 0, data.length);
	}

	public int length() {
		return bytes.size();
	}

	public String toText() {
		// Decodes all bytes at once, so a multi-byte character split across appends still comes
		// out whole.
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}
}
