package RalraTia;

import java.util.ArrayList;

/** The columns of a table, in their order; found by name without case. */
public class ColumnList extends ArrayList<ColumnDefinition> {

	public ColumnDefinition[] all() {
		return toArray(new ColumnDefinition[0]);
	}

	/** The column of that name, or null. */
	public ColumnDefinition get(String name) {
		// A linear scan; when names differ only in case, the first match wins.
		for (ColumnDefinition column : this)
			if (column.getName().equalsIgnoreCase(name))
				return column;
		return null;
	}
}
