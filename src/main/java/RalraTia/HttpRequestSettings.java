/*
 * Collects what one HTTP request is sent with; the URL and options are fixed at construction.
 * Headers sit in a LinkedHashMap, so they keep the order they were first added in. Setting a name
 * again, directly or through setContentType or setAccept, replaces its value in place.
 */
package RalraTia;

import java.util.LinkedHashMap;

/** What an HTTP request is sent with: its URL, options, logger and headers. */
public class HttpRequestSettings {

	final String url;
	final HttpOptions options;
	final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
	ConnectorLogger logger;

	public HttpRequestSettings(String url, HttpOptions options) {
		this.url = url;
		this.options = options;
	}

	public void setLogger(ConnectorLogger logger) {
		this.logger = logger;
	}

	public void setContentType(String contentType) {
		addHeader("Content-Type", contentType);
	}

	public void setAccept(String accept) {
		addHeader("Accept", accept);
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}
}
