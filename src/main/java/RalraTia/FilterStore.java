package RalraTia;

import java.util.Hashtable;

/** The query's column filters, by lower-case column name. */
public class FilterStore {

	private final Hashtable<String, ColumnFilter> filters = new Hashtable<String, ColumnFilter>();

	public Hashtable<String, ColumnFilter> getAll() {
		// The live table, not a copy, so changes reach the store.
		return filters;
	}
}
