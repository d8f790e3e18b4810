package RalraTia;

/**
 * Splits an SQL text into words, numbers, quoted strings and symbols. Blanks and comments are skipped;
 * a ';' or the end of the text gives the end token. [name], "name" and `name` are words.
 */
public class SqlTokenizer {

	private final String sql;
	private int pos;
	private Token pushedBack;

	public SqlTokenizer(String sql) {
		this.sql = sql;
	}

	public Token nextToken() throws QueryException {
		// A peeked token is returned first, so peek then nextToken yields the same token once.
		if (pushedBack != null) {
			Token token = pushedBack;
			pushedBack = null;
			return token;
		}
		skipBlanks();
		// pos is not moved past ';', so every later call returns END again and text after it is
		// never read.
		if (pos >= sql.length() || sql.charAt(pos) == ';')
			return new Token(Token.END, "");
		char c = sql.charAt(pos);
		int start = pos;
		// Words start with a letter or '_' and may hold digits, e.g. "col_2".
		if (Character.isLetter(c) || c == '_') {
			while (pos < sql.length() && (Character.isLetterOrDigit(sql.charAt(pos)) || sql.charAt(pos) == '_'))
				pos++;
			return new Token(Token.WORD, sql.substring(start, pos));
		}
		// '-' is a sign only directly before a digit, so "a-1" gives WORD "a" then NUMBER "-1",
		// not a minus symbol.
		if (Character.isDigit(c) || (c == '-' && pos + 1 < sql.length() && Character.isDigit(sql.charAt(pos + 1)))) {
			pos++;
			// Dots are taken anywhere, so "1.2.3" is one NUMBER; there is no exponent form.
			while (pos < sql.length() && (Character.isDigit(sql.charAt(pos)) || sql.charAt(pos) == '.'))
				pos++;
			return new Token(Token.NUMBER, sql.substring(start, pos));
		}
		if (c == '\'')
			return new Token(Token.STRING, quoted('\''));
		// Double quotes and backticks quote names; only single quotes give a STRING.
		if (c == '"' || c == '`')
			return new Token(Token.WORD, quoted(c));
		if (c == '[')
			return new Token(Token.WORD, quoted(']'));
		// Anything else is a one-character SYMBOL, so "<=" comes as '<' then '='.
		pos++;
		return new Token(Token.SYMBOL, String.valueOf(c));
	}

	/** The next token without taking it. */
	public Token peek() throws QueryException {
		Token token = nextToken();
		// Repeated peeks return the same token, since nextToken hands back the stored one.
		pushedBack = token;
		return token;
	}

	/** Takes the next token, which must be the keyword given. */
	public void expect(String keyword) throws QueryException {
		Token token = nextToken();
		if (!token.is(keyword))
			throw ParseErrors.create("Unexpected token encountered: [{0}]. Expected [{1}].", token.value, keyword);
	}

	private void skipBlanks() {
		while (pos < sql.length()) {
			if (Character.isWhitespace(sql.charAt(pos)))
				pos++;
			else if (sql.startsWith("--", pos))
				pos = sql.indexOf('\n', pos) < 0 ? sql.length() : sql.indexOf('\n', pos);
			else if (sql.startsWith("/*", pos))
				pos = sql.indexOf("*/", pos) < 0 ? sql.length() : sql.indexOf("*/", pos) + 2;
			else
				return;
		}
	}

	/** The text up to the closing character, which is doubled inside to stand for itself. */
	private String quoted(char close) throws QueryException {
		StringBuilder sb = new StringBuilder();
		// Steps past the opening character; for '[' the closing one is ']'.
		pos++;
		while (pos < sql.length()) {
			char c = sql.charAt(pos++);
			if (c != close)
				sb.append(c);
			else if (pos < sql.length() && sql.charAt(pos) == close)
				sb.append(sql.charAt(pos++));
			else
				return sb.toString();
		}
		throw ParseErrors.create("Unterminated quoted text: [{0}].", sb.toString());
	}
}
