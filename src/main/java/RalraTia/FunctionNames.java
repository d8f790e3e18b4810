package RalraTia;

/** Names of SQL functions. */
public final class FunctionNames {

	/** Aggregates that are not pushed down: they are computed in memory (AverageFunction, MinFunction). */
	public static final String[] excludedNames = { "AVG", "MIN" };
}
