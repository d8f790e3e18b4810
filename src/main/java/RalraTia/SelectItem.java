package RalraTia;

/** An item of a select list, with its alias if it has one. */
public class SelectItem extends FilterNode {

	private final String name;
	private final String alias;

	public SelectItem(String name, String alias) {
		this.name = name;
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public boolean hasAlias() {
		// An empty alias still counts as one; only null means none.
		return alias != null;
	}
}
