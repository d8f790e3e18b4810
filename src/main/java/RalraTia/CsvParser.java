package RalraTia;

import java.util.Vector;

/**
 * Splits CSV text into rows of fields. Fields may be quoted with '"', a doubled quote standing for one.
 * Lines end with the separator given or with a plain line feed; an empty last line is no row.
 * With a header, the header line is row 0 and also the headers.
 */
public class CsvParser {

	private final Vector<Vector<String>> rows = new Vector<Vector<String>>();
	private final boolean hasHeader;

	public CsvParser(String text, String fieldSeparator, String lineSeparator, boolean hasHeader) {
		this.hasHeader = hasHeader;
		Vector<String> row = new Vector<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quoted) {
				if (c != '"')
					field.append(c);
				else if (i + 1 < text.length() && text.charAt(i + 1) == '"')
					field.append(text.charAt(++i));
				else
					quoted = false;
			} else if (c == '"') {
				// A quote also opens quoting mid-field: a"b,c"d gives the single field ab,cd.
				quoted = true;
			} else if (text.startsWith(fieldSeparator, i)) {
				row.add(field.toString());
				field.setLength(0);
				i += fieldSeparator.length() - 1;
			} else if (text.startsWith(lineSeparator, i) || c == '\n') {
				row.add(field.toString());
				rows.add(row);
				row = new Vector<String>();
				field.setLength(0);
				// After a \n nothing more is skipped; after the line separator, the rest of it is.
				i += c == '\n' ? 0 : lineSeparator.length() - 1;
			} else {
				field.append(c);
			}
		}
		// A last line without an ending still counts as a row. Nothing after the last ending adds
		// no row.
		if (field.length() > 0 || row.size() > 0) {
			row.add(field.toString());
			rows.add(row);
		}
	}

	/** The rows from first on, count of them (-1 for all). */
	public Vector getRows(int first, int count) {
		// With 10 rows, getRows(8, 5) gives rows 8 and 9, and a first past the end gives an empty
		// vector.
		int end = count < 0 ? rows.size() : Math.min(rows.size(), first + count);
		return new Vector(rows.subList(Math.min(first, end), end));
	}

	public Vector getHeaders() {
		// The header row stays among the rows too, so getRows(1, -1) gives only the data.
		return hasHeader && rows.size() > 0 ? rows.get(0) : new Vector<String>();
	}
}
