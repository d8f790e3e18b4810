package RalraTia;

/** What a session prepares: the query, and the number of rows to fetch at a time. */
public class CommandSettings {

	private final Query query;
	/**
	 * Rows per fetch, passed on as given; no range is checked here.
	 */
	private final int fetchSize;

	public CommandSettings(Query query, int fetchSize) {
		this.query = query;
		this.fetchSize = fetchSize;
	}

	public Query getQuery() {
		return query;
	}

	public int getFetchSize() {
		return fetchSize;
	}
}
