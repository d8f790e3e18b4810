package RalraTia;

import java.util.Arrays;
import java.util.List;

/** Writes the CREATE TABLE statement of a table from its columns (ColumnSpec). Names are left unquoted, to meet the unquoted names of the queries on the store. */
public class CreateTableBuilder {

	/** The types that take a size; the last two also a scale. */
	private static final List<String> SIZED = Arrays.asList("CHAR", "VARCHAR", "NCHAR", "NVARCHAR", "BINARY", "VARBINARY", "DECIMAL", "NUMERIC");

	private TableOption option;
	private TableRef table;
	private CloneableArrayList columns;

	public static CreateTableBuilder create() {
		return new CreateTableBuilder();
	}

	public void setOption(TableOption option) {
		this.option = option;
	}

	public void setTable(TableRef table) {
		this.table = table;
	}

	public void setColumns(CloneableArrayList columns) {
		this.columns = columns;
	}

	public String toSql() {
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table.getName()).append(" (");
		StringBuilder keys = new StringBuilder();
		for (Object item : columns) {
			ColumnSpec column = (ColumnSpec)item;
			sql.append(column.name).append(' ').append(column.dataType);
			int index = SIZED.indexOf(column.dataType);
			// The size is left out when it is "0". Only DECIMAL and NUMERIC, at index 6 and up,
			// also take a scale, e.g. DECIMAL(10, 2).
			if (index >= 0 && !"0".equals(column.size))
				sql.append('(').append(column.size).append(index >= 6 ? ", " + column.scale : "").append(')');
			// Every column ends with ", ", which is trimmed after the loop.
			sql.append(column.nullable ? "" : " NOT NULL").append(", ");
			if (column.primaryKey)
				keys.append(keys.length() == 0 ? "" : ", ").append(column.name);
		}
		// Key columns come in column order, e.g. CREATE TABLE t (id INTEGER NOT NULL, amount
		// DECIMAL(10, 2), PRIMARY KEY (id)).
		if (keys.length() > 0)
			sql.append("PRIMARY KEY (").append(keys).append("), ");
		// Drops the ", " left by the last column or key clause.
		sql.setLength(sql.length() - 2);
		sql.append(')');
		if (option != null && option.getText() != null)
			sql.append(' ').append(option.getText());
		return sql.toString();
	}
}
