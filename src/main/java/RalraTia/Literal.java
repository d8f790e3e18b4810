package RalraTia;

/** A literal value: its text and its kind. */
public class Literal extends SelectItem {

	private final LiteralType type;

	public Literal(LiteralType type, String value) {
		// The text is kept as the item's name, with no alias.
		super(value, null);
		this.type = type;
	}

	public LiteralType getType() {
		return type;
	}
}
