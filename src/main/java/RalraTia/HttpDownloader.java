package RalraTia;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Fetches a whole response body: over HTTP, or from the local file that stands in for it. */
public class HttpDownloader {

	public byte[] download(HttpConnection connection, String method) throws QueryException {
		return connection.request(method);
	}

	public byte[] readTestFile(HttpConnection connection) throws QueryException {
		try {
			// The path comes from the __httptestfile parameter; no connection is opened.
			return Files.readAllBytes(Paths.get(connection.getSettings().options.testFile));
		} catch (IOException ex) {
			throw new QueryException(ex.getMessage(), ex);
		}
	}
}
