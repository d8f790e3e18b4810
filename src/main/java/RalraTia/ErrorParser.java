package RalraTia;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** Reads errors: the message of a SOAP fault, found by its paths (compared by local names). */
public class ErrorParser {

	public static ErrorInfo parse(QueryException ex) {
		return new ErrorInfo(ex.getMessage(), ex.getClass().getSimpleName(), ex.getCode(), ex.getCause());
	}

	/** The error of a failed response: the fault's message and code, else the status and the body. */
	static QueryException parseFault(int status, String body, HttpOptions options) {
		String message = null;
		String code = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// A DOCTYPE in the body makes parsing fail, which falls back to the status and the
			// text.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(body))).getDocumentElement();
			// Paths are tried in order. The first that finds a message wins, and the code path at
			// the same index goes with it.
			for (int i = 0; i < options.faultMessagePaths.size() && message == null; i++) {
				message = find(root, options.faultMessagePaths.get(i));
				code = i < options.faultCodePaths.size() ? find(root, options.faultCodePaths.get(i)) : null;
			}
		} catch (Exception ex) {
			// not an XML body: the status and the text say what happened
		}
		if (message == null)
			return new QueryException("HTTP " + status + ": " + body.trim());
		// The HTTP status becomes the error code, while the fault code goes into the text, e.g.
		// "Invalid id (1100)".
		return new QueryException(code == null ? message : message + " (" + code + ")").withCode(status);
	}

	private static String find(Element root, String path) {
		Node node = root;
		// Leading and trailing slashes are dropped: "/s:Envelope/s:Body/s:Fault" gives three
		// steps, the first matched against the root.
		String[] steps = path.replaceAll("^/+|/+$", "").split("/");
		if (!localName(steps[0]).equals(root.getLocalName()))
			return null;
		for (int i = 1; i < steps.length && node != null; i++) {
			Node child = node.getFirstChild();
			// Takes the first child with that local name. Text nodes have a null local name and
			// are passed over.
			while (child != null && !localName(steps[i]).equals(child.getLocalName()))
				child = child.getNextSibling();
			node = child;
		}
		return node == null ? null : node.getTextContent();
	}

	static String localName(String step) {
		// Without a colon indexOf gives -1, so the whole step is kept.
		return step.substring(step.indexOf(':') + 1);
	}
}
