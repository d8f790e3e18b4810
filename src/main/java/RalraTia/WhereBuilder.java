package RalraTia;

import java.util.ArrayList;
import java.util.Hashtable;

/** Turns the WHERE conditions on a view's columns into column filters, by lower-case column name. */
public class WhereBuilder {

	private ColumnList columns;
	private final Hashtable<String, ColumnFilter> filters = new Hashtable<String, ColumnFilter>();

	/**
	 * Drops the filters of the previous spec; call this before build.
	 */
	public void init(ReportRequestSpec spec) {
		columns = spec.getColumns();
		filters.clear();
	}

	/**
	 * Adds a filter for each condition to the filters and to the list. A condition on a column the view
	 * doesn't have is an error when strict, else it is left out.
	 */
	public void build(FilterNode where, ArrayList<ColumnFilter> list, boolean strict) throws QueryException {
		// where must be a Comparison, or the cast throws ClassCastException.
		ArrayList<Comparison> conditions = new ArrayList<Comparison>();
		((Comparison)where).collect(conditions);
		for (Comparison condition : conditions) {
			ColumnDefinition column = columns.get(condition.getColumnName());
			if (column == null && strict)
				throw QueryErrors.formatError("The column [{0}] does not exist.", condition.getColumnName());
			if (column == null)
				continue;
			ColumnFilter filter = new ColumnFilter();
			filter.setColumn(column);
			filter.setOperator(condition.getOperator());
			filter.setValue(condition.getValueText());
			// A second condition on the same column replaces the first in the table, while the
			// list keeps both.
			filters.put(Strings.normalize(column.getName()), filter);
			list.add(filter);
		}
	}

	public Hashtable<String, ColumnFilter> getFilters() {
		return filters;
	}
}
