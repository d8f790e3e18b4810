package RalraTia;

/** Errors that the service maps from a failed response. */
public class ErrorFactory {

	public static QueryException recordNotFound(String message, QueryException cause) {
		// Keeps the cause's code on the new error, so callers can still branch on it.
		return new QueryException(message, cause).withCode(cause.getCode());
	}
}
