package RalraTia;

/**
 * A column that a row-set wrapper makes. Of the flags, the first is primary key, the second hidden and
 * the fourth nullable; the four names before the column's own, the other flags and the three trailing
 * objects have no place in a ColumnDefinition and are not kept.
 */
public class SyncColumn extends ColumnDefinition {

	public SyncColumn(int ordinal, String catalog, String schema, String table, String baseName, String name, String label,
			int sqlType, int subType, int columnSize, int precision, int scale,
			boolean primaryKey, boolean hidden, boolean flag3, boolean nullable, boolean flag5, boolean flag6, boolean flag7,
			Object extra1, Object extra2, Object extra3) {
		super(name, label);
		// The mapped type starts as the SQL type.
		this.sqlType = this.mappedType = sqlType;
		this.subType = subType;
		this.columnSize = columnSize;
		this.precision = precision;
		this.scale = scale;
		this.primaryKey = primaryKey;
		this.hidden = hidden;
		// Of the seven flags, only primary key, hidden and nullable are stored.
		this.nullable = nullable;
	}
}
