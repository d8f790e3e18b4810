/*
 * An exception that carries a numeric code (0 until set), a language (CORE until set) and named
 * text parameters besides its message; each with... setter changes this same instance and returns
 * it, so calls chain.
 */
package RalraTia;

import java.util.Hashtable;

/**
 * The error a query step raises. The fluent setters let a caller complete it before it is thrown.
 */
public class QueryException extends Exception {

	private int code;
	private QueryLanguage language = QueryLanguage.CORE;
	private final Hashtable<String, String> params = new Hashtable<String, String>();

	public QueryException(String message) {
		super(message);
	}

	public QueryException(String message, Throwable cause) {
		super(message, cause);
	}

	public int getCode() {
		return code;
	}

	public String getParam(String name) {
		return params.get(name);
	}

	public QueryLanguage getLanguage() {
		return language;
	}

	public QueryException withCode(int code) {
		this.code = code;
		return this;
	}

	/**
	 * Hashtable rejects a null name or value with a NullPointerException; a repeated name replaces
	 * the earlier value.
	 */
	public QueryException withParam(String name, String value) {
		params.put(name, value);
		return this;
	}

	public QueryException withLanguage(QueryLanguage language) {
		this.language = language;
		return this;
	}

	/**
	 * Returns this instance unchanged, closing a chain of setters.
	 */
	public QueryException build() {
		return this;
	}
}
