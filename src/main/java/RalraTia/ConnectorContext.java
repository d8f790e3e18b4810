package RalraTia;

import java.util.Hashtable;

/**
 * The connection properties, given as "Name=Value;Name=Value"; names are without case.
 */
public class ConnectorContext {

	private final Hashtable<String, String> properties = new Hashtable<String, String>();
	private final ConnectorLogger logger;

	public ConnectorContext(String connectionString) {
		for (String pair : Strings.split(Strings.valueOr(connectionString, ""), ";")) {
			int eq = pair.indexOf('=');
			// A pair without '=' or with an empty name is skipped. A later duplicate name replaces
			// the earlier value.
			if (eq > 0)
				properties.put(Strings.normalize(pair.substring(0, eq).trim()), pair.substring(eq + 1).trim());
		}
		// The logger exists whenever the property is present, whatever its value.
		logger = properties.containsKey("verbosity") ? new ConnectorLogger(getInt("Verbosity", 0)) : null;
	}

	public String get(String name) {
		return properties.get(Strings.normalize(name));
	}

	public int getInt(String name, int fallback) {
		return Strings.parseIntOr(get(name), fallback);
	}

	/** The logger, when the Verbosity property is set; else null. */
	public ConnectorLogger getLogger() {
		return logger;
	}
}
