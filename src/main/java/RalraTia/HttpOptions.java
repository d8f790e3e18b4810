package RalraTia;

import java.util.ArrayList;

/**
 * Options of one HTTP request, taken from its parameters: the paths by which a SOAP fault's message
 * and code are read, and a local file that stands in for the response ("__httptestfile").
 */
public class HttpOptions {

	final ArrayList<String> faultMessagePaths = new ArrayList<String>();
	final ArrayList<String> faultCodePaths = new ArrayList<String>();
	String testFile;

	public static HttpOptions fromParameters(QueryParameters p) {
		HttpOptions options = new HttpOptions();
		// A parameter may repeat; all its values are kept in their order.
		for (int i = 0; i < p.getCount("errorMessagePath"); i++)
			options.faultMessagePaths.add(p.getItem("errorMessagePath", i));
		for (int i = 0; i < p.getCount("errorCodePath"); i++)
			options.faultCodePaths.add(p.getItem("errorCodePath", i));
		options.testFile = p.getValue("__httptestfile");
		return options;
	}
}
