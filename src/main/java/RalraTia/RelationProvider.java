package RalraTia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives the relations of a table: the parent tables whose rows, or the filters whose values, its query is run for.
 * The caller hands on the WHERE of the query (setWhere) before it asks for the relations.
 */
public abstract class RelationProvider {

	protected Catalog catalog;
	protected Session session;
	protected boolean supportsRelations;
	/** Lower-case table name: the number of relations last given for it. */
	protected Map<String, Integer> relationCounts = new HashMap<String, Integer>();
	private FilterNode where;

	public RelationProvider(Catalog catalog, Session session) {
		this.catalog = catalog;
		this.session = session;
	}

	public abstract ArrayList<Relation> getRelations(QueryHints hints, String jobName, String jobType, String tableName, String alias)
		throws QueryException;

	/** The WHERE of the query whose relations are asked for, or null. */
	public void setWhere(FilterNode where) {
		this.where = where;
	}

	/** True if the query's WHERE constrains the column with one of the operators (any operator if none is given). */
	protected boolean isFiltered(String alias, String column, FilterOperator[] ops) {
		// A null WHERE has no conditions, so no column counts as filtered.
		ArrayList<Comparison> conditions = new ArrayList<Comparison>();
		if (where != null)
			((Comparison)where).collect(conditions);
		for (Comparison condition : conditions)
			if (Strings.equalsIgnoreCase(condition.getColumnName(), column)
					&& (ops.length == 0 || Arrays.asList(ops).contains(condition.getOperator())))
				return true;
		return false;
	}

	/**
	 * A relation: the child's columns take the values of the parent table's columns (the carried columns
	 * go with them), and the condition filters the parent query. Without a parent table, the condition
	 * gives the values the child is queried for.
	 */
	public static class Relation {
		public final String[] columns;
		public final String parentTable;
		public final String[] parentColumns;
		public final String[] carried;
		/**
		 * Not final: the filter constructor sets it after the shared constructor runs.
		 */
		public FilterNode condition;

		/**
		 * The arrays are kept as given. columns[i] takes the value of parentColumns[i].
		 */
		public Relation(String[] columns, String parentTable, String[] parentColumns, String[] carried) {
			this.columns = columns;
			this.parentTable = parentTable;
			this.parentColumns = parentColumns;
			this.carried = carried;
		}

		public Relation(String column, String parentTable, String parentColumn, String[] carried) {
			// The one-column forms wrap each name in an array of one.
			this(new String[] { column }, parentTable, new String[] { parentColumn }, carried);
		}

		public Relation(String column, String parentTable, String parentColumn, FilterNode filter) {
			// A filter relation has no carried columns (null).
			this(new String[] { column }, parentTable, new String[] { parentColumn }, (String[])null);
			this.condition = filter;
		}
	}
}
