package RalraTia;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of script documents: loads an XML document, hands it to
 * validate() to read, and keeps the values' defaults.
 */
public abstract class ScriptDocumentBase
{
	private final String name;
	private final NodeCursor cursor;
	private final Map<TextValue, String> defaults = new LinkedHashMap<TextValue, String>();

	public ScriptDocumentBase(Object procedure, String name)
	{
		this.name = name;
		cursor = new NodeCursor(procedure, null);
	}

	/**
	 * Reads the document's values; called after each load.
	 */
	protected abstract void validate() throws ProcessingException;

	/**
	 * Parses an XML document and reads it through validate().
	 */
	public void load(String xml) throws ProcessingException
	{
		cursor.clear();
		cursor.load(xml);
		cursor.parse();
		// validate() runs only after the parse, so it reads the new document.
		validate();
	}

	/**
	 * Makes the current values the defaults that reset() restores.
	 */
	protected void commitDefaults()
	{
		// Only values already assigned have an entry, so a value first assigned after this call
		// resets to "" until defaults are committed again.
		defaults.replaceAll((value, old) -> value.get());
	}

	public void reset()
	{
		// Restores every assigned value to its committed default, or to "" if none was committed.
		defaults.forEach(TextValue::set);
	}

	protected void assign(TextValue target, String value)
	{
		target.set(value);
		// putIfAbsent keeps a committed default; a first assignment registers "" so that reset
		// clears it.
		defaults.putIfAbsent(target, "");
	}

	protected void assignFlag(TextValue target, boolean value)
	{
		// Flags are stored as the text "Yes" or "No".
		assign(target, value ? "Yes" : "No");
	}

	/**
	 * Moves to a node, absolute or relative to the current one.
	 * @return Whether it was found; if not, the cursor stays.
	 * @throws ProcessingException if a required node is missing.
	 */
	protected boolean moveTo(String path, boolean required) throws ProcessingException
	{
		if (cursor.select(path)) return true;
		if (required)
			throw new ProcessingException(3001, name + ": required node " + path + " not found below " + cursor.getPath() + ".");
		return false;
	}

	protected String currentText()
	{
		return cursor.getText();
	}

	/**
	 * Copies a node's text into a value; the cursor stays where it was.
	 */
	protected void readNode(TextValue target, String path, boolean required) throws ProcessingException
	{
		// Returning to the current path puts the cursor back where it was before the read.
		readNodeAndReturn(target, path, cursor.getPath(), required);
	}

	/**
	 * Copies a node's text into a value, then moves by returnPath.
	 */
	protected void readNodeAndReturn(TextValue target, String path, String returnPath, boolean required)
	throws ProcessingException
	{
		// An optional missing node leaves both the target and the cursor unchanged.
		if (!moveTo(path, required)) return;
		target.set(currentText());
		// The return move is required: failing to get back throws 3001.
		moveTo(returnPath, true);
	}
}
