package RalraTia;

/**
 * A script's access to a property: a get, or a set with its value.
 * Names compare case-insensitively.
 */
public class PropertyRef
{
	private final String name;
	private final int index;
	private final String value;

	/**
	 * @param name The property name.
	 * @param index The 0-based item index, or -1.
	 * @param value The value to set, or null for a get.
	 */
	public PropertyRef(String name, int index, String value)
	{
		this.name = name;
		this.index = index;
		this.value = value;
	}

	public boolean is(String other) { return name.equalsIgnoreCase(other); }
	/**
	 * A null value marks a get, so a set cannot carry null.
	 */
	public boolean isGet() { return value == null; }
	public String getName() { return name; }
	public int getIndex() { return index; }
	public String getValue() { return value; }
}
