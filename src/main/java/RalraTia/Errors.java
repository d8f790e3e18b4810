package RalraTia;

/** Turns the failures of the store's steps into query errors. */
public class Errors {

	/** The error itself if it is a QueryException; else a QueryException of the language given, caused by it. */
	public static QueryException toQueryException(Exception ex, QueryLanguage language) {
		// A QueryException passes through unchanged and keeps its own language.
		if (ex instanceof QueryException)
			return (QueryException)ex;
		return new QueryException(ex.getMessage(), ex).withLanguage(language);
	}
}
