/*
 * Static factories that build and return, rather than throw, a QueryException; all of them end in
 * error, and the pattern-based ones first fill the placeholders through Strings.format.
 */
package RalraTia;

/**
 * Creates the errors of the query steps. Patterns take {0}, {1}, ... placeholders, replaced literally.
 */
public class QueryErrors {

	public static QueryException error(String message) {
		return new QueryException(message);
	}

	public static QueryException required(String message) {
		return error(message);
	}

	public static QueryException failure(String message) {
		return error(message);
	}

	public static QueryException configError(String message) {
		return error(message);
	}

	public static QueryException formatError(String pattern, Object... args) {
		return error(Strings.format(pattern, args));
	}

	/**
	 * The columns fill {0} of the pattern and the table fills {1}.
	 */
	public static QueryException requiredColumns(String pattern, String columns, String table) {
		return formatError(pattern, columns, table);
	}
}
