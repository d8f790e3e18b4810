package RalraTia;

/** "*": every column of the table. */
public class RepeatItem extends SelectItem {

	public RepeatItem() {
		// Named "*" with no alias. QueryPlanner names its columns by the table's own column names
		// instead.
		super("*", null);
	}
}
