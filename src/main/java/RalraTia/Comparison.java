package RalraTia;

import java.util.ArrayList;
import java.util.List;

/**
 * A condition: column = value, column IN (values), or two conditions joined by AND.
 */
public class Comparison extends FilterNode {

	private final FilterNode left;
	private final FilterOperator operator;
	private final FilterNode right;

	public Comparison(FilterNode left, FilterOperator operator, FilterNode right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public FilterOperator getOperator() {
		return operator;
	}

	/** The name of the column compared, or null for an AND. */
	public String getColumnName() {
		// Null when the left side is no column, as under AND.
		return left instanceof SelectItem ? ((SelectItem)left).getName() : null;
	}

	/** The value compared: a literal's text, or the values of an IN list joined by commas. */
	public String getValueText() {
		if (right instanceof ValueList) {
			ArrayList<String> values = new ArrayList<String>();
			for (FilterNode value : ((ValueList)right).getValues())
				values.add(((SelectItem)value).getName());
			return Strings.join(",", values);
		}
		return ((SelectItem)right).getName();
	}

	/** Adds the column conditions under this one, left to right. */
	public void collect(List<Comparison> conditions) {
		// Flattens nested ANDs: (a AND b) AND c gives [a, b, c].
		if (operator != FilterOperator.AND) {
			conditions.add(this);
			return;
		}
		((Comparison)left).collect(conditions);
		((Comparison)right).collect(conditions);
	}
}
