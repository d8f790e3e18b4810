package RalraTia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One HTTP(S) request. With a body it is a POST. Each block of the response body goes to the listener;
 * a status other than 2xx is an error, whose message is read from the SOAP fault in the body if there is one.
 */
public class HttpConnection {

	private final HttpRequestSettings settings;
	private TransferListener listener;
	private String body;
	private int statusCode;
	private HttpURLConnection connection;

	public HttpConnection(HttpRequestSettings settings) {
		this.settings = settings;
	}

	public void setListener(TransferListener listener) {
		this.listener = listener;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void send() throws QueryException {
		// The body must be set before send, as it decides the method.
		request(body == null ? "GET" : "POST");
	}

	/** Sends the request and returns the whole response body. */
	byte[] request(String method) throws QueryException {
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		try {
			connection = (HttpURLConnection)new URL(settings.url).openConnection();
			connection.setRequestMethod(method);
			for (Map.Entry<String, String> header : settings.headers.entrySet())
				connection.setRequestProperty(header.getKey(), header.getValue());
			// Logged at level 2, with the body when there is one.
			if (settings.logger != null)
				settings.logger.log(2, LogCategory.REQUEST, method + " " + settings.url + (body == null ? "" : "\n" + body));
			if (body != null) {
				// Must come before getOutputStream, which fails on a connection not set for
				// output.
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			// Reading the status sends the request and completes the upload.
			statusCode = connection.getResponseCode();
			// On a non-2xx status the body comes from the error stream, which can be null, read as
			// an empty body.
			InputStream in = statusCode / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
			byte[] block = new byte[8192];
			// -1 when the server gives no length; the percent passed on is then -1.
			long length = connection.getContentLengthLong();
			for (int n = in == null ? -1 : in.read(block); n >= 0; n = in.read(block)) {
				received.write(block, 0, n);
				// Each chunk gets its own copy, since block is overwritten by the next read.
				if (listener != null && n > 0)
					listener.onDataChunk(1, received.size(), length > 0 ? (int)(100L * received.size() / length) : -1, java.util.Arrays.copyOf(block, n));
			}
		} catch (IOException ex) {
			// I/O failures keep their cause.
			throw new QueryException(ex.getMessage(), ex);
		}
		// Checked only after the whole body is read, so the fault text can be parsed from it.
		if (statusCode / 100 != 2)
			throw ErrorParser.parseFault(statusCode, received.toString(StandardCharsets.UTF_8), settings.options);
		return received.toByteArray();
	}

	public int getStatusCode() {
		return statusCode;
	}

	HttpRequestSettings getSettings() {
		return settings;
	}

	public void close() {
		if (connection != null)
			connection.disconnect();
	}
}
