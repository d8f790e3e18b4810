package RalraTia;

/** Writes the log lines up to the connection's Verbosity level to standard error. */
public class ConnectorLogger {

	private final int verbosity;

	public ConnectorLogger(int verbosity) {
		this.verbosity = verbosity;
	}

	public void log(int level, LogCategory category, String message) {
		// Written when its level is at most verbosity: with verbosity 2, levels 0 to 2 print.
		if (level <= verbosity)
			System.err.println("[" + category + "] " + message);
	}
}
