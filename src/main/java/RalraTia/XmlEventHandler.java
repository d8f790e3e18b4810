package RalraTia;

/**
 * Defines callbacks for writing xml elements, attributes and values.
 *
 */
public interface XmlEventHandler extends XmlSink {

	/**
	 * <p>Sets an attribute.
	 *
	 * @param key The name of the attribute.
	 * @param value The value of the attribute.
	 */
	public void setAttribute(String key, String value);

	/**
	 * <p>Adds an element with a binary value.
	 *
	 * @param prefix A prefix (prefixed namespace name) for this element.
	 * @param local The local name of the element, if namespaces are handled.
	 * @param name The name of the element, or the element's qualified name if namespaces are handled.
	 * @param bval The binary value of the element.
	 */
	public void addBinaryElement(String prefix, String local, String name, byte[] bval);

	/**
	 * <p>Adds an element with a string value.
	 *
	 * @param prefix A prefix (prefixed namespace name) for this element.
	 * @param local The local name of the element, if namespaces are handled.
	 * @param name The name of the element (or the element's qualified name, if namespaces are handled).
	 * @param value The string value of the element.
	 */
	public void addElement(String prefix, String local, String name, String value);

	/**
	 * <p>Sets the value at position `index`.
	 *
	 * @param index The position.
	 * @param value The value to set at position `index`.
	 */
	public void setStringAt(int index, String value);

	/**
	 * <p>Sets the value at position `index`.
	 *
	 * @param index The position.
	 * @param value The value to set at position `index`.
	 */
	public void setStringAtIndex(int index, String value);

	/**
	 * <p>Closes an element at the given depth.
	 *
	 * @param finaldepth The depth at which to close the element.
	 */
	public void closeElement(int finaldepth);

	/**
	 * <p>Sets a named string at zero-based position `index`.
	 *
	 * @param index The zero-based position to set.
	 * @param name The name to set.
	 */
	public void setNamedStringAt(int index, String name);

	/**
	 * <p>Add a named attribute at the current position.
	 *
	 * @param name The name of the attribute.
	 * @param value The value of the attribute.
	 */
	public void addAttribute(String name, String value);

	/**
	 * <p>Adds a qualified element.
	 *
	 * @param currentItem The current item.
	 * @param setValue The value to set.
	 * @param name The name of the element.
	 * @param prefix The namespace prefix.
	 * @param namespace The namespace.
	 * @param start Whether the element starts.
	 */
	public void addQualifiedElement(String currentItem, String setValue, String name, String prefix, String namespace, boolean start);

	public void endElementAt(int pos);

	/**
	 * <p>Adds long binary data.
	 *
	 * @param index The position of the data.
	 * @param offset The offset of the data.
	 * @param length The length of the data.
	 * @param data The data to add.
	 */
	public void addLongBinary(int index, long offset, int length, byte[] data);

	/**
	 * <p>Adds an array of strings with the given enclosing element.
	 *
	 * @param name The name of the element to add the strings to.
	 * @param values The values to add.
	 * @param namespace The namespace of the element.
	 * @param indices Flags for the values.
	 */
	public void addStringArray(String name, String[] values, String namespace, boolean[] indices);

}
