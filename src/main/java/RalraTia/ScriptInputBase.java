package RalraTia;

import java.util.Comparator;

/**
 * Base of script inputs that answer property accesses.
 */
public abstract class ScriptInputBase
{
	public ScriptInputBase(Object script, Object dataSet)
	{
	}

	/**
	 * Returns the input to its starting state; this base holds none.
	 */
	public void reset()
	{
	}

	/**
	 * Answers a property no subclass knows: an error.
	 */
	protected String getProperty(PropertyRef p) throws ProcessingException
	{
		// Reaching this base means no override answered p; it throws 1001 with the property's
		// name.
		throw new ProcessingException(1001, "Unknown property: " + p.getName());
	}

	/**
	 * Takes a JSON value as the input's document.
	 */
	protected abstract void applyJson(TextValue text);

	/**
	 * Compares two texts, null first; 0 when equal.
	 */
	protected int compareText(String a, String b)
	{
		// Two nulls are equal and null sorts before any text; other texts compare by
		// String.compareTo, with case.
		return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(a, b);
	}
}
