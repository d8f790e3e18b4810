package RalraTia;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/** The rows of a query on the local store: read by range, then opened with filters and a sort order. */
public class RowProvider {

	private final DataConnection connection;
	private final Query query;

	public RowProvider(DataConnection connection, Query query) {
		this.connection = connection;
		this.query = query;
	}

	/** The query of the rows in the range. */
	public Query read(RangeSpec range) {
		// The range is inclusive at both ends: start 10 and end 19 give LIMIT 10 OFFSET 10.
		return new Query("SELECT * FROM (" + query.getText() + ") LIMIT " + (range.getEnd() - range.getStart() + 1)
			+ " OFFSET " + range.getStart(), null, StatementType.SELECT);
	}

	/** Runs the rows' query, keeping the rows whose column has the filter's value (or one of its IN values), in the order given. */
	public RowSource open(Query rows, Hashtable<String, ColumnFilter> filters, List<String> sortOrder) throws Exception {
		StringBuilder sql = new StringBuilder("SELECT * FROM (").append(rows.getText()).append(")");
		ParameterList values = new ParameterList();
		for (ColumnFilter filter : filters == null ? Collections.<ColumnFilter>emptyList() : filters.values()) {
			// An IN value "a, b,c" gives the trimmed items "a", "b" and "c"; any other operator is
			// matched as a one-item IN, which is equality.
			String[] items = filter.getOperator() == FilterOperator.IN ? Strings.split(filter.getValue(), true, ",", false) : new String[] { filter.getValue() };
			// WHERE opens while no value is bound yet; each later filter joins with AND.
			sql.append(values.isEmpty() ? " WHERE " : " AND ").append(filter.getColumn().getName())
				.append(" IN (").append(String.join(", ", Collections.nCopies(items.length, "?"))).append(')');
			// Values are added in filter order, matching the ? placeholders left to right.
			Collections.addAll(values, (Object[])items);
		}
		// Sort entries are written verbatim after ORDER BY.
		for (int i = 0; sortOrder != null && i < sortOrder.size(); i++)
			sql.append(i == 0 ? " ORDER BY " : ", ").append(sortOrder.get(i));
		return new QueryRunner(connection, new Query(sql.toString(), values, StatementType.SELECT)).open();
	}
}
