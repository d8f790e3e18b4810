package RalraTia;

/** A condition of the query on one column: the column, the operator and the value (IN values joined by commas). */
public class ColumnFilter {

	private ColumnDefinition column;
	private FilterOperator operator;
	/**
	 * For IN, the values joined by commas, as Comparison.getValueText gives them.
	 */
	private String value;

	public ColumnDefinition getColumn() {
		return column;
	}

	public void setColumn(ColumnDefinition column) {
		this.column = column;
	}

	public FilterOperator getOperator() {
		return operator;
	}

	public void setOperator(FilterOperator operator) {
		this.operator = operator;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
