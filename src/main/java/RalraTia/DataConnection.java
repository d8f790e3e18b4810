package RalraTia;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * The connection of a job: the local table store, an H2 database reached by its JDBC URL, and the query it
 * was opened for (may be null). The source's table definitions are read through SchemaReader.
 */
public class DataConnection {

	private final String url;
	private final Query query;

	public DataConnection(String url, Query query) {
		this.url = url;
		this.query = query;
	}

	public Session openSession(boolean readOnly) throws Exception {
		// A new JDBC connection for each session, held by the Session.
		Connection connection = DriverManager.getConnection(url);
		// JDBC takes readOnly as a hint to the driver.
		connection.setReadOnly(readOnly);
		return new Session(connection);
	}

	/** The source's catalog: Bing Ads has a single one, so none is named (null, as DatabaseMetaData takes it). */
	public String getCatalog() {
		return null;
	}

	/** The source's schema: likewise a single one, not named. */
	public String getSchema() {
		return null;
	}

	public Query getQuery() {
		return query;
	}
}
