package RalraTia;

/** One entry of the ReportScopes property: its type and its comma-separated values. */
public class ScopeEntry {
	public String type;
	/**
	 * Spaces are removed by the parser, so "1, 2" is kept as "1,2".
	 */
	public String values;
}
