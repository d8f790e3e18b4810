package RalraTia;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;

/**
 * The result of a statement run over JDBC: its rows (column i is JDBC column i + 1) or, for a statement
 * that returns none, its update count. Text is the one conversion; other types are read as they are.
 */
public class ResultSetRowSource implements RowSource {

	private final ResultSet rows;
	private final int updateCount;
	private final ColumnDefinition[] columns;
	/** Closed with the rows: the session the rows were read on, where they have one of their own. */
	AutoCloseable owner;

	public ResultSetRowSource(Statement statement) throws Exception {
		// Read once, at construction. getResultSet gives null for a statement that returns no
		// rows.
		rows = statement.getResultSet();
		// JDBC gives -1 here when the result is a result set.
		updateCount = statement.getUpdateCount();
		// No metadata without rows; getColumnCount then gives 0.
		columns = rows == null ? null : readColumns(rows.getMetaData());
	}

	private static ColumnDefinition[] readColumns(ResultSetMetaData meta) throws Exception {
		ColumnDefinition[] result = new ColumnDefinition[meta.getColumnCount()];
		for (int i = 0; i < result.length; i++) {
			ColumnDefinition column = new ColumnDefinition(meta.getColumnName(i + 1), meta.getColumnLabel(i + 1));
			// mappedType starts equal to the JDBC type.
			column.sqlType = column.mappedType = meta.getColumnType(i + 1);
			// columnSize is taken from the precision.
			column.columnSize = column.precision = meta.getPrecision(i + 1);
			column.scale = meta.getScale(i + 1);
			// columnNullableUnknown counts as nullable.
			column.nullable = meta.isNullable(i + 1) != ResultSetMetaData.columnNoNulls;
			result[i] = column;
		}
		return result;
	}

	@Override
	public boolean next() throws Exception {
		// Without a result set there is never a row.
		return rows != null && rows.next();
	}

	@Override
	public void close() throws Exception {
		// The rows close before the session they were read on.
		if (rows != null)
			rows.close();
		if (owner != null)
			owner.close();
	}

	@Override
	public boolean isNull(int index) throws Exception {
		return getObject(index) == null;
	}

	@Override
	public ColumnDefinition[] getColumns() {
		return columns;
	}

	@Override
	public int getColumnCount() {
		return columns == null ? 0 : columns.length;
	}

	@Override
	public Object getObject(int index) throws Exception {
		// Indexes start at 0 here and at 1 in JDBC.
		return rows.getObject(index + 1);
	}

	@Override
	public Object getConvertedValue(int index, int sqlType) throws Exception {
		// Only VARCHAR is read through getString; any other type is read as the driver returns it.
		return sqlType == Types.VARCHAR ? rows.getString(index + 1) : getObject(index);
	}

	@Override
	public int getAffectedRows() {
		// -1 when the statement returned rows.
		return updateCount;
	}
}
