package RalraTia;

/** The values of an IN list. */
public class ValueList extends FilterNode {

	/**
	 * One node per value of the IN list.
	 */
	private final FilterNode[] values;

	public ValueList(FilterNode[] values) {
		this.values = values;
	}

	/**
	 * Returns the stored array itself, so changing it changes this list.
	 */
	public FilterNode[] getValues() {
		return values;
	}
}
