package RalraTia;

/** The language an error refers to: the back end's own (CORE) or the user's SQL. */
public enum QueryLanguage {
	/**
	 * The default language of every QueryException.
	 */
	CORE,
	SQL
}
