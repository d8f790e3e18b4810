package RalraTia;

/**
 * Reads the ReportScopes property, e.g. "Accounts=1,2;Campaigns=10:1;AdGroups=100:10:1":
 * entries separated by the delimiter, each a type, '=' and its values.
 */
public class ScopeParser {

	private final String text;
	/**
	 * The comma default also separates values inside an entry, so text like the example above
	 * needs setDelimiter(';').
	 */
	private char delimiter = ',';
	private int pos;

	public ScopeParser(String text) {
		this.text = text;
	}

	public void setDelimiter(char delimiter) {
		this.delimiter = delimiter;
	}

	/** The next entry, or null at the end. */
	public ScopeEntry next() throws QueryException {
		// Empty entries between repeated delimiters are skipped.
		while (pos < text.length() && text.charAt(pos) == delimiter)
			pos++;
		if (pos >= text.length())
			return null;
		int end = text.indexOf(delimiter, pos) < 0 ? text.length() : text.indexOf(delimiter, pos);
		String item = text.substring(pos, end);
		pos = end;
		int eq = item.indexOf('=');
		// "=1" (no type) and "Accounts=" (no values) both fail; a type of only blanks passes,
		// since trimming comes after.
		if (eq <= 0 || eq == item.length() - 1)
			throw QueryErrors.configError("Scope entry without a type or values: " + item);
		ScopeEntry entry = new ScopeEntry();
		entry.type = item.substring(0, eq).trim();
		entry.values = item.substring(eq + 1).replace(" ", "");
		return entry;
	}
}
