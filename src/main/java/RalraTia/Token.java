package RalraTia;

/** One token of an SQL text. */
public class Token {

	public static final int WORD = 0;
	public static final int NUMBER = 1;
	public static final int STRING = 2;
	public static final int SYMBOL = 3;
	public static final int END = 4;

	public final int type;
	public final String value;

	public Token(int type, String value) {
		this.type = type;
		this.value = value;
	}

	public boolean isEnd() {
		return type == END;
	}

	/** True for the word or symbol given, without case. */
	public boolean is(String text) {
		// STRING, NUMBER and END never match, so a quoted 'SELECT' is not the keyword.
		return (type == WORD || type == SYMBOL) && value.equalsIgnoreCase(text);
	}
}
