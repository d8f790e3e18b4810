package RalraTia;

/** Errors in the user's SQL text. */
public class ParseErrors {

	public static QueryException create(String pattern, Object... args) {
		// Marks the error as one in the SQL text.
		return QueryErrors.formatError(pattern, args).withLanguage(QueryLanguage.SQL);
	}
}
