package RalraTia;

/** What a log line is about. */
public enum LogCategory {
	/**
	 * HttpConnection logs each request's method, URL and body under this.
	 */
	REQUEST,
	RESPONSE
}
