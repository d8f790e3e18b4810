package RalraTia;

import java.util.Vector;

/**
 * Base class that exposes XML node navigation
 * through script properties.
 */
public abstract class XmlCursorNavigator extends ScriptInputBase
{
	private TextValue state = new TextValue();
	protected NodeCursor primaryNode;
	/**
	 * All navigation properties use the secondary cursor; the primary one is only reset here.
	 */
	protected NodeCursor secondaryNode;

	/**
	 * Creates a new instance of the input source
	 * using the supplied references.
	 * @param script The script reference.
	 * @param dataSet The data set reference.
	 */
	public XmlCursorNavigator(Object script, Object dataSet)
	{
		super(script, dataSet);
		primaryNode = new NodeCursor(script, dataSet);
		secondaryNode = new NodeCursor(script, dataSet);
		initialize();
	}

	/**
	 * Performs instance initialization for the reader.
	 */
	private void initialize()
	{
		// Both cursors are cleared and set lenient with options 3. reset repeats this after the
		// base reset.
		resetPrimary();
		resetSecondary();
		state.clear();
	}
   
   	/**
	 * Gets all of the children of the current XML
	 * node.
	 * @return A vector containing the children.
	 */
	public Vector getChildren()
	{
		return secondaryNode.getChildNodes();
	}

	/**
	 * Gets the number of child elements
	 * of the current XPath node.
	 * @return The number of elements in the node.
	 */
	public int getChildCount()
	{
		return secondaryNode.getChildCount();
	}

	/**
	 * Gets the current XML element
	 * (node name, not XPath).
	 * @return The name of the node
	 * referred to by the current instance.
	 */
	public String getElement()
	{
		return secondaryNode.getElementName();
	}

	/**
	 * The XPath of the parent node of the current
	 * node instance.
	 */
	public String getParent()
	{
		return secondaryNode.getParentPath();
	}

	/**
	 * Gets or sets the current XPath for the instance.
	 */
	public String getXPath()
	{
		return secondaryNode.getPath();
	}

	public void setXPath(String value)
	{
		secondaryNode.setPath(value);
	}

	/**
	 * Gets the sub-tree of the current node.
	 */
	public String getSubTree()
	{
		return secondaryNode.getSubTree();
	}

	/**
	 * Gets the text content for the current
	 * XML element.
	 */
	public String getText()
	{
		return secondaryNode.getText();
	}

	@Override
	public void reset()
	{
		super.reset();
		initialize();
	}

	@Override
	protected String getProperty(
		PropertyRef p)
	throws ProcessingException
	{
		// Known names are read-only except XPath, which can also be set. Writes, unknown indexes
		// and unmatched cases return "". Other names go to the base class.
		if (p.is("XChildCount"))
		{
			if (p.isGet())
				return "" + getChildCount();
		}
		else if (p.is("XChildName"))
		{
			if (p.isGet())
			{
				// An index outside the children gives "".
				int i = p.getIndex();
				if (i >= 0 && i < getChildCount())
					return ((XmlChild)getChildren().get(i)).getName();
			}
		}
		else if (p.is("XChildXText"))
		{
			if (p.isGet())
			{
				int i = p.getIndex();
				if (i >= 0 && i < getChildCount())
					return ((XmlChild)getChildren().get(i)).getText();
			}
		}
		else if (p.is("XElement"))
		{
			if (p.isGet())
				return getElement();
		}
		else if (p.is("XParent"))
		{
			if (p.isGet())
				return getParent();
		}
		else if (p.is("XPath"))
		{
			if (p.isGet())
				return getXPath();
			else setXPath(p.getValue());
		}
		else if (p.is("XSubTree"))
		{
			if (p.isGet())
				return getSubTree();
		}
		else if (p.is("XText"))
		{
			if (p.isGet())
				return getText();
		}
		else return super.getProperty(p);

		return "";
	}

	/**
	 * Loads the contents of a specific JSON node
	 * into the secondary node, rooted at "/json".
	 * @param text The JSON text to assign.
	 */ 
	@Override
	protected void applyJson(TextValue text)
	{
		resetSecondary();
		// Empty text leaves the secondary cursor cleared. Otherwise it is parsed and positioned at
		// "/json".
		if (text.length() == 0) return;
		secondaryNode.load(text.get());
		secondaryNode.parse();
		secondaryNode.setPath("/json");
	}

	/**
	 * Resets the primary node instance.
	 */
	void resetPrimary()
	{
		primaryNode.clear();
		primaryNode.setLenient(true);
		primaryNode.setOptions(3);
	}

	/**
	 * Resets the secondary node instance.
	 */
	void resetSecondary()
	{
		secondaryNode.clear();
		secondaryNode.setLenient(true);
		secondaryNode.setOptions(3);
	}

	boolean isNullText()
	{
		// True only when the node text compares equal to the literal "null".
		return compareText("null", getText()) == 0;
	}

	void setIndexedPath(String root, int itemIndex, String subPath)
	{
		// Example: root "/json/items", index 2 and subPath "/name" give "/json/items/[2]/name".
		setXPath(
			root +
			"/[" +
			itemIndex +
			"]" +
			subPath);
	}

	/**
	 * Attempts to reference an XPath and assigns
	 * its content to a target buffer.
	 * @param xPath The node to find on the current
	 * element of the XML tree.
	 * @param target The buffer to assign the
	 * found text to.
	 * @return Whether the node could be found
	 * and successfully read.
	 */
	boolean findPath(
		String xPath,
		TextValue target)
	{
		return findPathInto(xPath, false, target);
	}

	/**
	 * Attempts to reference an XPath and assigns
	 * its content to a target buffer.
	 * @param xPath The node to find on the current
	 * element of the XML tree.
	 * @param strictNode If true, and the node
	 * text equals "null", then no value is copied
	 * to the target.
	 * @param target The buffer to assign the
	 * found text to.
	 * @return Whether the node could be found
	 * and successfully read.
	 */
	boolean findPathInto(String xPath, boolean strictNode, TextValue target)
	{
		// The path is restored whether or not the node was found, so a lookup never moves the
		// cursor. With strictNode, a "null" text copies nothing and returns false.
		String restore = secondaryNode.getPath();
		if (hasPath(xPath) &&
		(!strictNode || !isNullText()))
		{
			target.set(secondaryNode.getText());
			secondaryNode.setPath(restore);
			return true;
		}
		secondaryNode.setPath(restore);
		return false;
	}

	/**
	 * Checks for the existence of an XPath node on
	 * the current node.
	 * @param xPath The node to find on the current
	 * element of the XML tree.
	 * @return Whether the node could be found.
	 */
	boolean hasPath(String xPath)
	{
		// A successful select moves the secondary cursor. Callers that must stay put restore the
		// path, as findPathInto does.
		return (secondaryNode.select(xPath));
	}
}
