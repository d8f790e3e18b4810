package RalraTia;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A cursor over an XML or JSON document held as a DOM tree.
 * JSON is rooted at an element "json"; an object's members become
 * child elements, an array's items child elements named "item",
 * a null the text "null". A key that is no XML name has each other character made "_",
 * and a "_" before it when it does not start with a letter or "_".
 * A path step "[i]" means the i-th child (1-based).
 * Options: bit 1 drops comments, bit 2 merges CDATA into text (XML).
 * Lenient: a path that finds no node leaves the cursor on no node
 * instead of failing.
 */
public class NodeCursor
{
	private String text = "";
	private Document document;
	private Node node;
	private String path = "/";
	private boolean lenient;
	private int options;

	/**
	 * Both arguments are unused.
	 */
	public NodeCursor(Object script, Object dataSet)
	{
	}

	public void clear()
	{
		text = "";
		document = null;
		node = null;
		path = "/";
	}

	public void setLenient(boolean lenient) { this.lenient = lenient; }

	public void setOptions(int options) { this.options = options; }

	public void load(String text) { this.text = text; }

	/**
	 * Parses the loaded text and puts the cursor on the document.
	 */
	public void parse()
	{
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setIgnoringComments((options & 1) != 0);
			f.setCoalescing((options & 2) != 0);
			// External DTDs and entities are not loaded while parsing.
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			String t = text.trim();
			// Text starting with { or [ is read as JSON and built into a DOM under a json element.
			if (t.startsWith("{") || t.startsWith("["))
			{
				document = f.newDocumentBuilder().newDocument();
				append(document, "json", JsonParser.parseString(t));
			}
			else document = f.newDocumentBuilder().parse(new InputSource(new StringReader(t)));
		}
		catch (Exception ex)
		{
			// Any parse failure becomes unchecked, keeping its cause.
			throw new IllegalArgumentException("Cannot parse the document: " + ex.getMessage(), ex);
		}
		// The cursor starts on the document node, whose path is /.
		node = document;
		path = "/";
	}

	private void append(Node parent, String name, JsonElement value)
	{
		// E.g. key "2 a" becomes "2_a", then "_2_a", since it starts with a digit.
		String tag = name.replaceAll("(?U)[^\\w.-]", "_");
		Element e = document.createElement(tag.matches("(?U)[\\p{L}_].*") ? tag : "_" + tag);
		parent.appendChild(e);
		// Objects and arrays recurse; a primitive becomes its text, a JSON null the text null.
		if (value.isJsonObject())
			for (Map.Entry<String, JsonElement> m : value.getAsJsonObject().entrySet())
				append(e, m.getKey(), m.getValue());
		else if (value.isJsonArray())
			for (JsonElement item : value.getAsJsonArray())
				append(e, "item", item);
		else e.setTextContent(value.isJsonNull() ? "null" : value.getAsString());
	}

	/**
	 * Moves to the node at an absolute path or one relative to the current node.
	 * @return Whether the node was found; if not, the cursor stays.
	 */
	public boolean select(String xPath)
	{
		Node found = find(xPath);
		// On a miss the node and path stay as they were.
		if (found == null) return false;
		node = found;
		path = pathOf(found);
		return true;
	}

	public void setPath(String xPath)
	{
		if (select(xPath)) return;
		// Lenient mode leaves no current node but keeps the path asked for.
		if (!lenient) throw new IllegalArgumentException("No node at " + xPath);
		node = null;
		path = xPath;
	}

	private Node find(String xPath)
	{
		// Nothing parsed yet, so nothing is found.
		if (document == null) return null;
		try
		{
			return (Node)XPathFactory.newInstance().newXPath().evaluate(
				xPath.replace("/[", "/*["), node == null ? document : node, XPathConstants.NODE);
		}
		catch (Exception ex)
		{
			throw new IllegalArgumentException("Invalid XPath " + xPath, ex);
		}
	}

	private static String pathOf(Node n)
	{
		// Non-elements, such as the document, map to /.
		if (!(n instanceof Element)) return "/";
		Node parent = n.getParentNode();
		int index = 0, count = 0;
		for (Node s = parent.getFirstChild(); s != null; s = s.getNextSibling())
			if (s instanceof Element && s.getNodeName().equals(n.getNodeName()))
			{
				count++;
				if (s == n) index = count;
			}
		// An index is added only when siblings share the name, e.g. /a/b[2].
		String step = n.getNodeName() + (count > 1 ? "[" + index + "]" : "");
		return parent instanceof Element ? pathOf(parent) + "/" + step : "/" + step;
	}

	public String getPath() { return path; }

	/**
	 * Empty at the document or on no node.
	 */
	public String getParentPath() { return node == null || node == document ? "" : pathOf(node.getParentNode()); }

	public String getElementName() { return node instanceof Element ? node.getNodeName() : ""; }

	/**
	 * Null when the cursor is on no node.
	 */
	public String getText() { return node == null ? null : node.getTextContent(); }

	public Vector getChildNodes()
	{
		Vector children = new Vector();
		// Only element children are listed, each with its full text content.
		for (Node c = node == null ? null : node.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element) children.add(new XmlChild(c.getNodeName(), c.getTextContent()));
		return children;
	}

	/**
	 * Rebuilds the list on each call.
	 */
	public int getChildCount() { return getChildNodes().size(); }

	/**
	 * The markup of the current node.
	 */
	public String getSubTree()
	{
		if (node == null) return "";
		try
		{
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// Only the node's markup, with no XML declaration.
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		}
		catch (Exception ex)
		{
			throw new IllegalStateException(ex);
		}
	}
}
