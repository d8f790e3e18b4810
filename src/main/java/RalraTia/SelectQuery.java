package RalraTia;

/**
 * A parsed statement: its select list, its table and its WHERE condition.
 */
public class SelectQuery implements DeepCloneable {

	private QueryCallback callback;
	private CloneableArrayList<SelectItem> items = new CloneableArrayList<SelectItem>();
	private TableRef table;
	private FilterNode where;

	/**
	 * Leaves items empty and table and where null; clone fills them through copyFrom.
	 */
	protected SelectQuery(QueryCallback callback) {
		this.callback = callback;
	}

	public SelectQuery(CloneableArrayList<SelectItem> items, TableRef table, FilterNode where) {
		this.items = items;
		this.table = table;
		this.where = where;
	}

	/** Binds the statement before it runs; a table's name is all it needs, and it has it. */
	public void resolve(ResolveContext context) throws Exception {
	}

	public CloneableArrayList<SelectItem> getItems() {
		return items;
	}

	public TableRef getTable() {
		return table;
	}

	public String getTableName() {
		// Null when the statement names no table.
		return table == null ? null : table.getName();
	}

	public FilterNode getWhere() {
		return where;
	}

	@Override
	public Object clone() {
		SelectQuery copy = new SelectQuery(null);
		copy.copyFrom(this);
		return copy;
	}

	protected void copyFrom(SelectQuery source) {
		callback = source.callback;
		// Items and condition are cloned, so changing the copy's lists leaves the source alone;
		// table and callback are shared.
		items = (CloneableArrayList<SelectItem>)source.items.clone();
		table = source.table;
		where = source.where == null ? null : (FilterNode)source.where.clone();
	}
}
