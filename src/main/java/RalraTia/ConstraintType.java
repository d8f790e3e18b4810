package RalraTia;

/** The kind of a table constraint. */
public enum ConstraintType {
	/**
	 * The only kind the enum defines.
	 */
	FOREIGN_KEY
}
