/*
 * Holds a table's name, made only through fromName(...).build(), since the constructor is private.
 */
package RalraTia;

/** A table named in a statement. */
public class TableRef {

	private final String name;

	private TableRef(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns a builder holding the name; each build() call makes a new TableRef.
	 */
	public static Builder fromName(String name) {
		return new Builder(name);
	}

	public static class Builder {
		private final String name;

		private Builder(String name) {
			this.name = name;
		}

		public TableRef build() {
			return new TableRef(name);
		}
	}
}
