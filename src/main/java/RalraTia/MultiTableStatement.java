package RalraTia;

import java.util.List;

/** A statement over more than one table; the loader makes sure each of them is in the local store. */
public class MultiTableStatement extends SelectQuery {

	private final List<TableRef> tables;

	public MultiTableStatement(List<TableRef> tables) {
		// No callback; the statement only carries its tables.
		super((QueryCallback)null);
		this.tables = tables;
	}

	public Iterable<TableRef> getTables() {
		return tables;
	}
}
