package RalraTia;

/** The kind of an SQL statement, by its first word. */
public enum StatementType {
	SELECT,
	INSERT,
	UPDATE,
	DELETE,
	COMMIT,
	/**
	 * A statement whose first word is none of the above.
	 */
	OTHER
}
