package RalraTia;

/** The kind of a literal value. */
public enum LiteralType {
	STRING,
	/**
	 * A number's text is kept as written, not converted.
	 */
	NUMBER
}
