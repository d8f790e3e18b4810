package RalraTia;

/** The point where the service's errors are handed on; they leave as they were built. */
public class ExceptionFactory {

	/**
	 * Returns the same instance, so callers rethrow it unchanged.
	 */
	public static QueryException wrap(QueryException ex) {
		return ex;
	}

	public static QueryException create(QueryException ex) {
		return ex;
	}
}
