package RalraTia;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Takes the rows a parser reads and emits each through the request's output, named by lower-case
 * column name in one index map that is kept for all rows. The first error of an emitted row is kept.
 */
public class RowCallback {

	private final QueryParameters params;
	private final HashMap index = new HashMap();
	private QueryException error;

	public RowCallback(QueryParameters params) {
		this.params = params;
	}

	public void onRow(Map<String, String> fields) {
		// Once an emit has failed, later rows are dropped, so the error kept is the first one.
		if (error != null)
			return;
		// Columns are numbered in first-seen order and never renumbered, so earlier rows keep
		// their positions; a later row may only widen the map.
		for (String name : fields.keySet())
			if (!index.containsKey(Strings.normalize(name)))
				index.put(Strings.normalize(name), index.size());
		Vector row = new Vector();
		// setSize fills with nulls, so a column this row lacks stays null.
		row.setSize(index.size());
		for (Map.Entry<String, String> field : fields.entrySet())
			row.set((Integer)index.get(Strings.normalize(field.getKey())), field.getValue());
		ReportResponse output = params.getOutput();
		output.setUseHeaderMap(true);
		output.setColumns(index);
		output.setRow(row);
		try {
			params.emitRow();
		} catch (QueryException ex) {
			error = ex;
		}
	}

	public QueryException getError() {
		return error;
	}
}
