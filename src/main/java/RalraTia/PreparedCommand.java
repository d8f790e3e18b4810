package RalraTia;

import java.sql.PreparedStatement;

/** A statement prepared on a session. */
public class PreparedCommand {

	final PreparedStatement statement;

	PreparedCommand(PreparedStatement statement) {
		this.statement = statement;
	}

	public void close() throws Exception {
		// Closes the JDBC statement; the command cannot be run after this.
		statement.close();
	}
}
