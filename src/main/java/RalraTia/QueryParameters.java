package RalraTia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The parameters of one request: names without case, each with one value or, written as "name#", a list.
 * It also carries the output row that a response handler fills, and hands each emitted row on.
 */
public class QueryParameters {

	private final Hashtable<String, ArrayList<String>> values = new Hashtable<String, ArrayList<String>>();
	private ReportResponse output;
	/** Takes each emitted row; without one, copies of the rows are kept in emitted. */
	ResultProcessor processor;
	final ArrayList<ReportResponse> emitted = new ArrayList<ReportResponse>();
	/** Values that are not text (the connection, the parsed query, ...), by name without case. */
	private final Hashtable<String, Object> objects = new Hashtable<String, Object>();

	/** Sets a parameter; a name ending in "#" appends to the list of the name without it. */
	public void put(String name, String value) {
		// A name without "#" replaces the whole list. For example put("id#","1"), put("id#","2")
		// gives id = [1, 2], and a later put("id","3") leaves [3].
		boolean append = name.endsWith("#");
		String key = Strings.normalize(append ? name.substring(0, name.length() - 1) : name);
		ArrayList<String> list = values.get(key);
		if (list == null || !append) {
			list = new ArrayList<String>();
			values.put(key, list);
		}
		list.add(value);
	}

	public void setValue(String name, String value) {
		put(name, value);
	}

	public void setObject(String name, Object value) {
		objects.put(Strings.normalize(name), value);
	}

	public Object getObject(String name) {
		return objects.get(Strings.normalize(name));
	}

	public Query getQuery() {
		return (Query)getObject("query");
	}

	public String get(String name) {
		// The first value, or null when the name has none.
		return getCount(name) == 0 ? null : getItem(name, 0);
	}

	public String getValue(String name) {
		return get(name);
	}

	public String getUrl() {
		return get("url");
	}

	public int getCount(String name) {
		ArrayList<String> list = values.get(Strings.normalize(name));
		return list == null ? 0 : list.size();
	}

	public String getItem(String name, int index) {
		// An unknown name has no list here, so callers check getCount first.
		return values.get(Strings.normalize(name)).get(index);
	}

	public ReportResponse getOutput() {
		// Created once and then reused, so every emitRow hands on the same object.
		if (output == null)
			output = new ReportResponse();
		return output;
	}

	/** Hands the output row to the processor, or keeps a copy of it. */
	public void emitRow() throws QueryException {
		// The processor sees the live row. Without one, a copy is kept, because the next row
		// overwrites the shared output.
		if (processor != null)
			processor.processResponse(getOutput());
		else
			emitted.add(getOutput().copy());
	}

	/** Copies every parameter, with all its values; an existing one is replaced only if overwrite is set. */
	void copyTo(QueryParameters target, boolean overwrite) {
		for (Enumeration<String> e = values.keys(); e.hasMoreElements(); ) {
			String key = e.nextElement();
			// Without overwrite, only names the target lacks are copied. Objects, the output row
			// and the processor are never copied.
			if (overwrite || target.getCount(key) == 0)
				target.values.put(key, new ArrayList<String>(values.get(key)));
		}
	}
}
