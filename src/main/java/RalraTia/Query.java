/*
 * Holds one SQL statement and parses it by recursive descent over SqlTokenizer tokens. parse uses
 * the first token to pick the StatementType, then starts a fresh tokenizer from the beginning for
 * that kind's parser. parseSelect drives parseItem, parseCondition and parseLiteral. These consume
 * tokens through accept, which takes a token only on a match, and take, which fails through
 * unexpected on a mismatch.
 */
package RalraTia;

import java.util.ArrayList;

/**
 * One SQL statement: its kind, its text and, for SELECT and COMMIT, the parsed statement; for INSERT,
 * UPDATE and DELETE, a statement that holds only the table.
 * SELECT takes columns, * and function calls, FROM one table, and WHERE conditions
 * with =, IN and AND.
 */
public class Query {

	private final StatementType type;
	private final String text;
	private final SelectQuery statement;
	private ParameterList parameters;

	private Query(StatementType type, String text, SelectQuery statement) {
		this.type = type;
		this.text = text;
		this.statement = statement;
	}

	/** A statement of the kind given, run by its text with the values of its ? placeholders (may be null). */
	public Query(String text, ParameterList parameters, StatementType type) {
		this(type, text, null);
		this.parameters = parameters;
	}

	public static Query parse(String sql) throws QueryException {
		// Each StatementType whose name the first token matches replaces the choice, so the last
		// match in declaration order wins; with no match the type stays OTHER.
		StatementType type = StatementType.OTHER;
		Token first = new SqlTokenizer(sql).nextToken();
		for (StatementType candidate : StatementType.values())
			if (first.is(candidate.name()))
				type = candidate;
		// Only the COMMIT build sits in this try. Its QueryException passes out unchanged, and any
		// other exception is wrapped with its message.
		try {
			if (type == StatementType.COMMIT)
				return new Query(type, sql, new CommitStatement(new SqlTokenizer(sql), null));
		} catch (QueryException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new QueryException(ex.getMessage(), ex);
		}
		// These kinds get no items and no condition, only the target table.
		if (type == StatementType.INSERT || type == StatementType.UPDATE || type == StatementType.DELETE)
			return new Query(type, sql, new SelectQuery(new CloneableArrayList<SelectItem>(), parseTarget(new SqlTokenizer(sql)), null));
		return new Query(type, sql, type == StatementType.SELECT ? parseSelect(new SqlTokenizer(sql)) : null);
	}

	public StatementType getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public SelectQuery getQuery() {
		return statement;
	}

	public ParameterList getParameters() {
		return parameters;
	}

	/** The table of INSERT INTO t, UPDATE t or DELETE FROM t. */
	private static TableRef parseTarget(SqlTokenizer tokens) throws QueryException {
		// This skips the verb; INTO or FROM is then optional. So "DELETE FROM Ads WHERE x = 1" and
		// "UPDATE Ads SET ..." both give Ads, and nothing after the name is read.
		tokens.nextToken();
		if (!accept(tokens, "INTO"))
			accept(tokens, "FROM");
		return TableRef.fromName(take(tokens, Token.WORD).value).build();
	}

	private static SelectQuery parseSelect(SqlTokenizer tokens) throws QueryException {
		tokens.expect("SELECT");
		CloneableArrayList<SelectItem> items = new CloneableArrayList<SelectItem>();
		// At least one item is required, and each further item follows a comma.
		do {
			items.add(parseItem(tokens));
		} while (accept(tokens, ","));
		tokens.expect("FROM");
		TableRef table = TableRef.fromName(take(tokens, Token.WORD).value).build();
		FilterNode where = null;
		if (accept(tokens, "WHERE")) {
			where = parseCondition(tokens);
			// Conditions nest to the left: a = 1 AND b = 2 AND c = 3 gives ((a AND b) AND c).
			while (accept(tokens, "AND"))
				where = new Comparison(where, FilterOperator.AND, parseCondition(tokens));
		}
		// The statement must end here; anything left over, such as OR or ORDER BY, is reported as
		// the unexpected token.
		take(tokens, Token.END);
		return new SelectQuery(items, table, where);
	}

	private static SelectItem parseItem(SqlTokenizer tokens) throws QueryException {
		if (accept(tokens, "*"))
			return new RepeatItem();
		Token name = take(tokens, Token.WORD);
		if (!accept(tokens, "("))
			return new ColumnRef(name.value, parseAlias(tokens));
		CloneableArrayList<SelectItem> arguments = new CloneableArrayList<SelectItem>();
		while (!accept(tokens, ")")) {
			// Commas are needed only between arguments, so COUNT(*) gives one RepeatItem, NOW()
			// gives none, and f(a,) fails when parseLiteral meets ")".
			if (arguments.size() > 0)
				take(tokens, Token.SYMBOL, ",");
			if (accept(tokens, "*"))
				arguments.add(new RepeatItem());
			else if (tokens.peek().type == Token.WORD)
				arguments.add(new ColumnRef(tokens.nextToken().value));
			else
				arguments.add(parseLiteral(tokens));
		}
		return new FunctionCall(name.value, parseAlias(tokens), arguments);
	}

	private static String parseAlias(SqlTokenizer tokens) throws QueryException {
		return accept(tokens, "AS") ? take(tokens, Token.WORD).value : null;
	}

	private static Comparison parseCondition(SqlTokenizer tokens) throws QueryException {
		ColumnRef column = new ColumnRef(take(tokens, Token.WORD).value);
		// The right side of = is a single literal, so a column there is rejected by parseLiteral.
		if (accept(tokens, "="))
			return new Comparison(column, FilterOperator.EQUAL, parseLiteral(tokens));
		tokens.expect("IN");
		take(tokens, Token.SYMBOL, "(");
		ArrayList<FilterNode> values = new ArrayList<FilterNode>();
		do {
			values.add(parseLiteral(tokens));
		} while (accept(tokens, ","));
		take(tokens, Token.SYMBOL, ")");
		return new Comparison(column, FilterOperator.IN, new ValueList(values.toArray(new FilterNode[0])));
	}

	private static Literal parseLiteral(SqlTokenizer tokens) throws QueryException {
		Token token = tokens.nextToken();
		if (token.type != Token.STRING && token.type != Token.NUMBER)
			throw unexpected(token);
		return new Literal(token.type == Token.STRING ? LiteralType.STRING : LiteralType.NUMBER, token.value);
	}

	/** Takes the next token if it is the word or symbol given. */
	private static boolean accept(SqlTokenizer tokens, String text) throws QueryException {
		if (!tokens.peek().is(text))
			return false;
		tokens.nextToken();
		return true;
	}

	private static Token take(SqlTokenizer tokens, int type, String... text) throws QueryException {
		Token token = tokens.nextToken();
		// The type must match and, when text is given, so must its first entry.
		if (token.type != type || (text.length > 0 && !token.is(text[0])))
			throw unexpected(token);
		return token;
	}

	private static QueryException unexpected(Token token) {
		// The end token is reported as "end of statement" rather than by its value.
		return ParseErrors.create("Unexpected token encountered: [{0}].", token.isEnd() ? "end of statement" : token.value);
	}
}
