package RalraTia;

/** An aggregate function computed in memory over the text values of one column. */
public interface Aggregator {

	/** The aggregate of the values; the second array is not used. */
	String evaluate(String[] args, String[] context) throws QueryException;
}
