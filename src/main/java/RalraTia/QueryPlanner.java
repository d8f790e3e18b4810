package RalraTia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Main's query path around ReportQuery. A view's relations (ReportRelationBuilder) run its query once per value
 * or per parent row; conditions on columns that no request carries are applied to the rows; AVG and MIN in the
 * select list are computed over the rows (AverageFunction, MinFunction).
 */
public class QueryPlanner {

	private final String connection;
	private final Catalog catalog;
	private final ReportRelationBuilder relations;
	private final List<String> columnNames = new ArrayList<String>();

	/** A planner for the connection properties ("Name=Value;..."). */
	public QueryPlanner(String connection) throws QueryException {
		this.connection = connection;
		this.catalog = new Catalog(new MetadataStore());
		this.relations = new ReportRelationBuilder(catalog, null);
	}

	/** Runs one statement and returns its rows; getColumnNames gives their names. */
	public List<String[]> execute(String sql) throws QueryException {
		// Reset on every call, so getColumnNames describes the last statement only. It stays empty
		// for a statement that is not a SELECT.
		columnNames.clear();
		Query query = Query.parse(sql);
		// Anything that is not a SELECT goes to ReportQuery unchanged.
		if (query.getType() != StatementType.SELECT)
			return rows(sql);
		SelectQuery select = query.getQuery();
		TableInfo table = FilterUtil.getTableInfo(catalog, select.getTableName());
		List<String> sources = new ArrayList<String>(), fetched = new ArrayList<String>(), names = new ArrayList<String>();
		List<Aggregator> functions = new ArrayList<Aggregator>();
		boolean aggregate = false;
		for (SelectItem item : select.getItems()) {
			// "*" is fetched as one entry, but names lists every column. addFetched then finds
			// each of them present and adds none again.
			if (item instanceof RepeatItem) {
				fetched.add("*");
				names.addAll(ServiceBase.allColumns(table.getColumns()));
				for (String name : ServiceBase.allColumns(table.getColumns()))
					add(item, name, null, sources, functions);
				continue;
			}
			SelectItem column = item;
			Aggregator function = null;
			if (item instanceof FunctionCall) {
				// A call the filter supports is refused here.
				if (new ReservedWordFilter().supports(select.getTable(), (FunctionCall)item, false))
					throw QueryErrors.formatError("The SQL statement '{0}' is not supported.", sql);
				// Every function not named AVG is computed as MIN.
				function = Strings.equalsIgnoreCase(item.getName(), "AVG") ? new AverageFunction() : new MinFunction();
				// Only the first argument is read.
				column = ((FunctionCall)item).getArguments().get(0);
				aggregate = true;
			}
			// The source is the table's own spelling of the column, not the one written in the
			// statement.
			add(item, FilterUtil.getColumnInfo(column.getName(), table).getName(), function, sources, functions);
		}
		List<Comparison> where = new ArrayList<Comparison>(), checked = new ArrayList<Comparison>();
		if (select.getWhere() != null)
			((Comparison)select.getWhere()).collect(where);
		// Only conditions on the table's known columns that no request carries are checked on the
		// rows. Every condition still goes to fetch.
		for (Comparison condition : where)
			if (table.getColumns().get(condition.getColumnName()) != null && !isCarried(table.getColumns().get(condition.getColumnName())))
				checked.add(condition);
		// The output columns come first in the fetched list, then any checked column not already
		// there.
		for (String name : sources)
			addFetched(name, fetched, names);
		for (Comparison condition : checked)
			addFetched(table.getColumns().get(condition.getColumnName()).getName(), fetched, names);

		List<String[]> rows = new ArrayList<String[]>();
		for (String[] row : fetch(select.getTableName(), fetched, where))
			if (matches(row, names, checked, table)) {
				String[] values = new String[sources.size()];
				for (int i = 0; i < values.length; i++)
					values[i] = row[names.indexOf(sources.get(i))];
				rows.add(values);
			}
		// Without a function, every matching row is returned as it is.
		if (!aggregate)
			return rows;
		// One result row. A plain column takes the first row's value. A function skips empty
		// values, e.g. AVG over "2", "", "4" sees ["2", "4"]. A column with no values stays null.
		String[] result = new String[sources.size()];
		for (int i = 0; i < result.length; i++) {
			ArrayList<String> values = new ArrayList<String>();
			for (String[] row : rows)
				if (functions.get(i) == null || !Strings.isEmpty(row[i]))
					values.add(row[i]);
			if (!values.isEmpty())
				result[i] = functions.get(i) != null ? functions.get(i).evaluate(values.toArray(new String[0]), null) : values.get(0);
		}
		// Always exactly one row, even when no row matched.
		return Arrays.asList(new String[][] { result });
	}

	public List<String> getColumnNames() {
		return columnNames;
	}

	/** Adds an output column: its name (the item's alias, else the name given), the view's column and the function over it. */
	private void add(SelectItem item, String column, Aggregator function, List<String> sources, List<Aggregator> functions) {
		// For "*" the name is the table's column name. Otherwise it is the alias, else the item's
		// name (e.g. AVG for a call).
		columnNames.add(item instanceof RepeatItem ? column : Strings.valueOr(item.getAlias(), item.getName()));
		sources.add(column);
		functions.add(function);
	}

	/** Adds the column to the ones fetched, unless they have it. */
	private static void addFetched(String column, List<String> fetched, List<String> names) {
		// Keeps each column once. names mirrors fetched, except that "*" gives one fetched entry
		// but many names.
		if (!names.contains(column)) {
			fetched.add(column);
			names.add(column);
		}
	}

	/** True if a request carries a condition on the column, so the rows need no check. */
	private static boolean isCarried(ColumnDefinition column) {
		// Any of these attributes set true, or the column AccountId, marks the column as carried.
		// A missing attribute counts as false.
		for (String name : new String[] {"OTHER:SELECTREQUIRED", "other:filterable", "other:mirror", "OTHER:ISDATEFILTER", "OTHER:ISSCOPE", "ISPSEUDOCOLUMN", "OTHER:ISAGGREGATION"})
			if (Strings.toBoolean(column.getAttribute(name), false))
				return true;
		return Strings.equalsIgnoreCase(column.getName(), "AccountId");
	}

	/** True if the row's values meet the conditions. */
	private static boolean matches(String[] row, List<String> names, List<Comparison> conditions, TableInfo table) {
		for (Comparison condition : conditions)
			if (!values(condition).contains(row[names.indexOf(table.getColumns().get(condition.getColumnName()).getName())]))
				return false;
		return true;
	}

	/** The values a condition allows: the one of =, or those of IN. */
	private static List<String> values(Comparison condition) {
		String text = condition.getValueText();
		// The IN text is split on commas, e.g. "a,b" gives [a, b].
		return Arrays.asList(condition.getOperator() == FilterOperator.IN ? Strings.split(text, ",") : new String[] { text });
	}

	/**
	 * The rows of the columns of the table under the conditions. The first relation that the conditions don't
	 * already fill runs the query once per value of its list, or once per row of its parent table.
	 */
	private List<String[]> fetch(String table, List<String> columns, List<Comparison> where) throws QueryException {
		// The provider must have the WHERE before getRelations is called.
		relations.setWhere(and(where));
		for (RelationProvider.Relation relation : relations.getRelations(null, null, null, table, table)) {
			// Skips a relation whose first column the conditions already give a value for, and one
			// with neither a condition nor a parent table.
			if (FilterUtil.getValue(and(where), relation.columns[0]) != null || relation.condition == null && relation.parentTable == null)
				continue;
			List<String[]> rows = new ArrayList<String[]>();
			if (relation.parentTable == null) {
				// One query per listed value, each with column = value added. In the recursive
				// call that column is filled, so this relation is skipped.
				for (String value : Strings.split(((Comparison)relation.condition).getValueText(), ","))
					rows.addAll(fetch(table, columns, with(where, relation.columns[0], value)));
				return rows;
			}
			// Insertion order keeps parent[i] in line with the keys, because the parent query
			// fetches pairs.values() in this order.
			Map<String, String> pairs = new LinkedHashMap<String, String>();
			for (int i = 0; i < relation.columns.length; i++)
				pairs.put(relation.columns[i], relation.parentColumns[i]);
			List<Comparison> parentWhere = new ArrayList<Comparison>();
			if (relation.condition != null)
				((Comparison)relation.condition).collect(parentWhere);
			// A carried column pairs with the parent's column of the same name, unless the
			// relation already pairs it. Conditions on it also go to the parent query.
			for (String column : relation.carried) {
				pairs.putIfAbsent(column, column);
				for (Comparison condition : where)
					if (Strings.equalsIgnoreCase(condition.getColumnName(), column))
						parentWhere.add(condition);
			}
			parents:
			for (String[] parent : fetch(relation.parentTable, new ArrayList<String>(pairs.values()), parentWhere)) {
				List<Comparison> childWhere = where;
				int i = 0;
				for (String column : pairs.keySet()) {
					// A parent row with an empty value in any paired column gives no child query.
					if (Strings.isEmpty(parent[i]))
						continue parents;
					childWhere = with(childWhere, column, parent[i++]);
				}
				rows.addAll(fetch(table, columns, childWhere));
			}
			return rows;
		}
		// Reached only when no relation applies: a plain SELECT with the conditions.
		StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", columns)).append(" FROM ").append(table);
		for (int i = 0; i < where.size(); i++) {
			ArrayList<String> values = new ArrayList<String>();
			for (String value : values(where.get(i)))
				values.add("'" + value.replace("'", "''") + "'");
			// Conditions are joined by AND. Any operator other than IN is written as "=".
			sql.append(i == 0 ? " WHERE " : " AND ").append(where.get(i).getColumnName())
				.append(where.get(i).getOperator() == FilterOperator.IN ? " IN (" + String.join(", ", values) + ")" : " = " + values.get(0));
		}
		return rows(sql.toString());
	}

	/** The conditions and column = value (IN for a list of values). */
	private static List<Comparison> with(List<Comparison> where, String column, String value) {
		// A value holding commas becomes IN, e.g. "1,2" gives IN ('1', '2').
		String[] values = Strings.split(value, ",");
		FilterNode[] literals = new FilterNode[values.length];
		for (int i = 0; i < values.length; i++)
			literals[i] = new Literal(LiteralType.STRING, values[i]);
		// A new list; the caller's list is left as it was.
		List<Comparison> result = new ArrayList<Comparison>(where);
		result.add(values.length > 1 ? new Comparison(new ColumnRef(column), FilterOperator.IN, new ValueList(literals))
			: new Comparison(new ColumnRef(column), FilterOperator.EQUAL, literals[0]));
		return result;
	}

	/** The conditions joined by AND, or null. */
	private static FilterNode and(List<Comparison> where) {
		FilterNode result = null;
		for (Comparison condition : where)
			result = result == null ? condition : new Comparison(result, FilterOperator.AND, condition);
		return result;
	}

	/** Runs one statement through ReportQuery and returns the rows it keeps. */
	private List<String[]> rows(String sql) throws QueryException {
		// Fresh parameters for each statement: only the connection and the SQL.
		QueryParameters params = new QueryParameters();
		params.put("connection", connection);
		params.put("sql", sql);
		ReportQuery query = new ReportQuery();
		query.execute(params);
		// The rows that ReportQuery's service kept.
		return query.reportService.getRows();
	}
}
