package RalraTia;

/**
 * A child element of a cursor's node: its name and text.
 */
public class XmlChild
{
	private final String name;
	private final String text;

	/**
	 * Both values are stored as given, with no check for null.
	 */
	public XmlChild(String name, String text)
	{
		this.name = name;
		this.text = text;
	}

	public String getName() { return name; }
	public String getText() { return text; }
}
