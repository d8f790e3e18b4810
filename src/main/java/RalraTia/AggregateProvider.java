package RalraTia;

/** Decides which aggregates a target computes itself, and builds them. */
public interface AggregateProvider {

	/** False when the aggregate must be computed in memory rather than pushed down to the table. */
	boolean supports(TableRef table, FunctionCall agg, boolean guessType);

	/** The target's own aggregate for the call, or null to push the call down as it is. */
	Aggregate createAggregate(FunctionCall aggregateFunc, boolean guessType) throws Exception;

	/**
	 * An aggregate over one named column, built from its type code and a value.
	 */
	Aggregate createColumnAggregate(String columnName, int dataType, String value);
}
