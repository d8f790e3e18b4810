package RalraTia;

/** A column with a value: the original value and the one that replaces it. */
public class ColumnValue extends ColumnDefinition {

	private ColumnValue(String name, String label) {
		super(name, label);
	}

	public static ColumnValue create(String name, int columnType, int mappedType, String value, String overrideValue, ColumnDefinition source) {
		// Without a source the label is the name.
		ColumnValue column = new ColumnValue(name, source == null ? name : source.getLabel());
		if (source != null)
			column.attributes = source.getAttributes();
		column.sqlType = columnType;
		column.mappedType = mappedType;
		column.value = value;
		column.overrideValue = overrideValue;
		return column;
	}
}
