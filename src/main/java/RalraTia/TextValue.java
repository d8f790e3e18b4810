/*
 * Holds a changeable string that set turns from null into empty, so get and length never see null.
 */
package RalraTia;

/**
 * A mutable text value, never null.
 */
public class TextValue
{
	private String value = "";

	public void set(String text) { value = text == null ? "" : text; }
	public String get() { return value; }
	public void clear() { set(""); }
	public int length() { return value.length(); }
	/**
	 * Case-sensitive, and false for a null argument.
	 */
	public boolean matches(String text) { return value.equals(text); }

	@Override
	public String toString() { return value; }
}
