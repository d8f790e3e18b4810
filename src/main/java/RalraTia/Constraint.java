package RalraTia;

/** A constraint of a table over some of its columns. */
public abstract class Constraint {

	private final ConstraintType type;
	private final CloneableArrayList<SelectItem> columns;

	/**
	 * The column list is kept as given, not copied.
	 */
	protected Constraint(ConstraintType type, CloneableArrayList<SelectItem> columns) {
		this.type = type;
		this.columns = columns;
	}
}
