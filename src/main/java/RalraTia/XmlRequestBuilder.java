package RalraTia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a SOAP request: the envelope's attributes, the header's elements and the body's elements.
 * Paths are "a/b/c", "a/b@attr" for an attribute, and "x[k]" for the k-th sibling named x ("x" is "x[0]").
 * Elements keep the order in which they were first created.
 */
public class XmlRequestBuilder {

	private static final String SOAP_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";

	private final Node envelope = new Node("s:Envelope");
	private final Node header = new Node("s:Header");
	private final Node body = new Node("s:Body");

	/** A request built for the given owner (the request's parameters or its service). */
	public XmlRequestBuilder(Object owner) {
		// Attributes keep insertion order and a re-put keeps its place, so xmlns:s is always
		// written first.
		envelope.attributes.put("xmlns:s", SOAP_ENVELOPE);
		envelope.children.add(header);
		envelope.children.add(body);
	}

	/** Sets an attribute of the envelope, replacing one of the same name. */
	public void setAttribute(String name, String value) {
		envelope.attributes.put(name, value);
	}

	/** Adds, or sets, an element of the header. */
	public void addElement(String path, String value) {
		set(header, path, value);
	}

	/** Adds, or sets, an element of the body. */
	public void setElement(String path, String value) {
		set(body, path, value);
	}

	/** Closes the element being written; elements here are complete as soon as they are set. */
	public void endElement(String prefix, String name) {
	}

	public String build() {
		StringBuilder sb = new StringBuilder();
		envelope.write(sb);
		return sb.toString();
	}

	private static void set(Node parent, String path, String value) {
		int at = path.lastIndexOf('@');
		// An '@' counts only after the last '/'. "a/b@x" sets x on b, "@x" sets x on the parent
		// itself, and in "a@x/b" the '@' is part of a name.
		String attribute = at > path.lastIndexOf('/') ? path.substring(at + 1) : null;
		Node node = parent;
		// Empty steps are skipped, so a leading, trailing or doubled '/' changes nothing.
		for (String step : (attribute == null ? path : path.substring(0, at)).split("/"))
			if (step.length() > 0)
				node = node.child(step);
		if (attribute != null)
			node.attributes.put(attribute, value);
		else
			node.text = value;
	}

	private static class Node {
		final String name;
		final Map<String, String> attributes = new LinkedHashMap<String, String>();
		final ArrayList<Node> children = new ArrayList<Node>();
		String text;

		Node(String name) {
			this.name = name;
		}

		/** The k-th child named by the step "name[k]", created with any before it that are missing. */
		Node child(String step) {
			int bracket = step.indexOf('[');
			String childName = bracket < 0 ? step : step.substring(0, bracket);
			// The step must end with ']' right after the number; "C[2]" gives 2, and anything else
			// in the brackets throws NumberFormatException.
			int index = bracket < 0 ? 0 : Integer.parseInt(step.substring(bracket + 1, step.length() - 1));
			Node last = null;
			int seen = 0;
			// seen counts the children with this name; the one at position index is returned.
			for (Node child : children)
				if (child.name.equals(childName) && seen++ == index)
					return child;
			// Missing siblings up to index are appended as empty nodes. Asking for "C[2]" when one
			// C exists adds two, and the last is returned.
			while (seen++ <= index)
				children.add(last = new Node(childName));
			return last;
		}

		void write(StringBuilder sb) {
			// Every element gets a start and an end tag, even when empty. Its text is written
			// before its children.
			sb.append('<').append(name);
			for (Map.Entry<String, String> attribute : attributes.entrySet())
				sb.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
			sb.append('>');
			if (text != null)
				sb.append(escape(text));
			for (Node child : children)
				child.write(sb);
			sb.append("</").append(name).append('>');
		}
	}

	private static String escape(String text) {
		// '&' is replaced first so the entities added after it are not escaped twice.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
