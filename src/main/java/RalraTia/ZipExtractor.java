package RalraTia;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips an archive held in memory. An entry is written to a file when a path is given; with
 * WriteToProgressEvent=True its bytes also go to the listener, block by block.
 */
public class ZipExtractor {

	private static final int BLOCK = 65536;

	private final ExtractionListener listener;
	private byte[] input;
	private boolean toListener;
	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<byte[]> contents = new ArrayList<byte[]>();

	public ZipExtractor(ExtractionListener listener) {
		this.listener = listener;
	}

	public void setInput(byte[] input) {
		this.input = input;
	}

	/** Takes a "Name=Value" setting; WriteToProgressEvent is the one read here. */
	public void configure(String setting) {
		String[] pair = Strings.split(setting, "=");
		// The name is trimmed and matched without case; any other setting is ignored.
		if (Strings.equalsIgnoreCase(pair[0].trim(), "WriteToProgressEvent"))
			toListener = Strings.toBoolean(pair[1], false);
	}

	/** Reads the entries of the archive. */
	public void open() throws QueryException {
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(input))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				names.add(entry.getName());
				// Reads to the end of the current entry only. Every entry is held in memory at
				// once.
				contents.add(zip.readAllBytes());
			}
		} catch (IOException ex) {
			throw new QueryException(ex.getMessage(), ex);
		}
	}

	public int getEntryCount() {
		return names.size();
	}

	public void extract(int index, String targetPath) throws QueryException {
		byte[] data = contents.get(index);
		try {
			// With no target path nothing is written, but the listener still gets the bytes.
			if (!Strings.isEmpty(targetPath))
				Files.write(Paths.get(targetPath), data);
		} catch (IOException ex) {
			throw new QueryException(ex.getMessage(), ex);
		}
		// With 65536-byte blocks, a 150000-byte entry gives three calls with end 65536, 131072 and
		// 150000, and percent 43, 87 and 100. An empty entry gives none.
		for (int done = 0; toListener && done < data.length; done += BLOCK) {
			int end = Math.min(data.length, done + BLOCK);
			// 100L keeps the product a long: 100 * end as an int would overflow past about 21 MB.
			listener.onBodyChunk(Arrays.copyOfRange(data, done, end), names.get(index), end, (int)(100L * end / data.length));
		}
	}

	/**
	 * open appends, so it must follow close to read an archive afresh; indexes are invalid until
	 * then.
	 */
	public void close() {
		names.clear();
		contents.clear();
	}
}
