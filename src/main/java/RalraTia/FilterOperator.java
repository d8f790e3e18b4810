package RalraTia;

/** The operator of a condition. */
public enum FilterOperator {
	EQUAL,
	IN,
	/**
	 * AND joins two conditions; EQUAL and IN compare a column.
	 */
	AND
}
