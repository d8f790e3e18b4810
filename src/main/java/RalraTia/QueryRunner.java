package RalraTia;

/** Runs a query on a session of its own, closed with the rows. */
public class QueryRunner {

	private final DataConnection connection;
	private final Query query;
	private int maxRows;

	/** Runs the query given, or when it is null the connection's query. */
	public QueryRunner(DataConnection connection, Query query) {
		this.connection = connection;
		// Falls back to the connection's query when none is given.
		this.query = query != null ? query : connection.getQuery();
	}

	/** The most rows to read (0: all). */
	public QueryRunner setMaxRows(int maxRows) {
		this.maxRows = maxRows;
		return this;
	}

	public RowSource open() throws Exception {
		Session session = connection.openSession(false);
		try {
			// The source owns the session from here on, so closing the rows also closes the
			// session.
			ResultSetRowSource rows = (ResultSetRowSource)session.execute(session.prepare(new CommandSettings(query, 1)), null, maxRows);
			rows.owner = session;
			return rows;
		} catch (Exception ex) {
			// Closed here, because on failure no caller ever gets the session.
			session.close();
			throw ex;
		}
	}
}
