package RalraTia;

/** A column named in a select list or a condition. */
public class ColumnRef extends SelectItem {

	public ColumnRef(String name) {
		// No alias: SelectItem gets null for it.
		super(name, null);
	}

	public ColumnRef(String name, String alias) {
		super(name, alias);
	}
}
