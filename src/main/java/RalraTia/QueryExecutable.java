package RalraTia;

/** A step that runs with the parameters of one request. */
public interface QueryExecutable {

	void execute(QueryParameters params) throws QueryException;

	/** The authentication part of the step's request, where it builds one of its own. */
	default String buildAuthXml() {
		// Empty text for a step that builds no request of its own.
		return "";
	}
}
