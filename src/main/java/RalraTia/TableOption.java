package RalraTia;

/** An option of a new table: SQL text written after its column list (null: none). */
public class TableOption {

	private final String text;

	public TableOption(String text) {
		// Kept as given; nothing here checks that it is valid SQL.
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
