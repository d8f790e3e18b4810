package RalraTia;

import java.sql.Connection;
import java.sql.PreparedStatement;

/** A session on the local table store: one JDBC connection to it. */
public class Session implements AutoCloseable {

	final Connection connection;

	Session(Connection connection) {
		this.connection = connection;
	}

	/** Prepares the query's text, with the query's own parameters bound. */
	public PreparedCommand prepare(CommandSettings settings) throws Exception {
		PreparedStatement statement = connection.prepareStatement(settings.getQuery().getText());
		// The fetch size only sets how many rows the driver fetches at a time, not how many are
		// returned.
		statement.setFetchSize(settings.getFetchSize());
		ParameterList.bind(statement, settings.getQuery().getParameters());
		return new PreparedCommand(statement);
	}

	/** Runs the command with the parameters given (null: none), returning at most maxRows rows (0: all). */
	public RowSource execute(PreparedCommand command, ParameterList parameters, int maxRows) throws Exception {
		PreparedStatement statement = command.statement;
		ParameterList.bind(statement, parameters);
		// In JDBC, 0 means no limit; rows past maxRows are dropped silently.
		statement.setMaxRows(maxRows);
		statement.execute();
		// The row source reads the statement's result; the statement is not closed here.
		return new ResultSetRowSource(statement);
	}

	@Override
	public void close() throws Exception {
		// In JDBC, closing the connection also closes the statements prepared on it.
		connection.close();
	}
}
