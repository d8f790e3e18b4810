package RalraTia;

import java.sql.ResultSet;

/** The tables of the local store. */
public class TableCatalog {

	/** True if the session's schema has a table of that name (no case). */
	public static boolean exists(Session session, TableRef table) throws QueryException {
		// Null catalog, name pattern and types list every table and view of the connection's
		// schema.
		try (ResultSet tables = session.connection.getMetaData().getTables(null, session.connection.getSchema(), null, null)) {
			while (tables.next())
				if (tables.getString("TABLE_NAME").equalsIgnoreCase(table.getName()))
					return true;
			return false;
		} catch (Exception ex) {
			throw Errors.toQueryException(ex, QueryLanguage.CORE);
		}
	}
}
