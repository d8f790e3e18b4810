package RalraTia;

/** A column of a table to create: its name, SQL type name, size and scale (as text), and flags. */
public class ColumnSpec {
	public String name;
	/**
	 * Text as written in the statement. CreateTableBuilder leaves the size out when it is "0".
	 */
	public String size;
	public String scale;
	public String dataType;
	public boolean primaryKey;
	public boolean nullable;
}
