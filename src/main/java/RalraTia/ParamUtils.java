/*
 * Helpers over flat key/value lists, where each even index holds a key and the next index holds
 * its value. Key lookup ignores case, and lookupPair retries with an OTHER: prefix; mergePairs
 * copies a base list and overlays a Hashtable onto the copy. Also packs seven booleans into a bit
 * field and converts column definitions to column values.
 */
package RalraTia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ParamUtils
{
	private static String[] EMPTY = new String[0];

	public static List<String> mergePairs(List<String> base, Hashtable override)
	{
		// result is a copy, so the caller's base list is never changed by the overlay.
		boolean baseHasItems = base != null && base.size() > 0;
		List<String> result = null;
		if (base != null)
		{
			int baseSize = base.size();
			result = new ArrayList<String>(baseSize);
			int k=0;
			while (k<baseSize)
			{
				result.add(base.get(k));
				k++;
			}
		}
		if (override != null && override.size() > 0)
		{
			// With a null base the result starts empty, with room for a key and a value per entry;
			// a null base together with an empty override returns null.
			if (base == null) result = new ArrayList<String>(override.size() * 2);
			Enumeration<String> e = override.keys();
			while (e.hasMoreElements())
			{
				String key = e.nextElement();
				String value = (String)override.get(key);
				int i = -1;
				if (baseHasItems)
				{
					// allowOther is false here, so a base entry is replaced only on a same-key
					// match ignoring case; for example base [Host, x] with override {host=y} gives
					// [Host, y].
					i = indexOfKey(result, key, false);
					if (i > -1) result.set(i + 1, value);
				}
				if (!baseHasItems || i == -1)
				{
					result.add(key);
					result.add(value);
				}
			}
		}

		return result;
	}

	public static String lookupPair(List<String> pairs, String key)
	{
		if (pairs == null) return null;
		// For key "Port" and pairs [OTHER:port, 5], the direct scan fails, the retry finds index
		// 0, and 5 is returned.
		int i = indexOfKey(pairs, key, true);
		if (i > -1) return pairs.get(i + 1);
		return null;
	}

	public static List<String> getPairs(ColumnDefinition source)
	{
		if (source == null) return null;
		return source.getAttributes();
	}

	public static String[] keysOf(List<String> items)
	{
		String[] result = null;
		if (items != null)
		{
			// Stepping by two reads only keys, so [a, 1, b, 2] gives [a, b]; a null list yields
			// the shared empty array.
			result = new String[items.size() / 2];
			for (int i=0; i<items.size(); i+=2)
			{
				String key = items.get(i);
				result[i / 2] = key;
			}
		}
		return result == null ? EMPTY : result;
	}

	public static List<String> toPairList(PairSource source)
	{
		String[] keys = source.getKeys();
		List<String> result = new ArrayList<String>(keys.length * 2);
		for (int i=0; i<keys.length; i++)
		{
			String key = keys[i];
			String value = source.getValue(key);
			result.add(key);
			result.add(value);
		}
		return result;
	}

	public static byte packFlags(
		boolean expires,
		boolean resets,
		boolean masked,
		boolean calculated,
		boolean keyFragment,
		boolean directory,
		boolean required)
	{
		// Bit layout: masked 0, calculated 1, keyFragment 2, directory 3, required 4, expires 5,
		// resets 6, with bit 7 clear; masked plus resets gives 0x41.
		byte result = 0;
		if (masked) result = (byte)(result | (1 << 0));
		if (calculated) result = (byte)(result | (1 << 1));
		if (keyFragment) result = (byte)(result | (1 << 2));
		if (directory) result = (byte)(result | (1 << 3));
		if (required) result = (byte)(result | (1 << 4));
		if (expires) result = (byte)(result | (1 << 5));
		if (resets) result = (byte)(result | (1 << 6));
		return result;
	}

	public static ColumnValue[] convertAll(ColumnDefinition[] columns)
	{
		// Null input gives an empty array; ColumnValue elements are reused as they are, and others
		// are wrapped with the SQL type and the value each passed twice.
		if (columns == null) return new ColumnValue[0];
		ColumnValue[] result = new ColumnValue[columns.length];
		for (int i=0; i<columns.length; i++)
		{
			if (columns[i] instanceof ColumnValue)
			{
				result[i] = (ColumnValue)columns[i];
			}
			else
			{
				result[i] = ColumnValue.create(
					columns[i].getName(),
					columns[i].getSqlType(),
					columns[i].getSqlType(),
					columns[i].getValue(),
					columns[i].getValue(),
					columns[i]);
			}
		}
		return result;
	}

	/**
	 * Only even positions are scanned, so values are never matched as keys; allowOther allows one
	 * retry with OTHER: prepended, and that retry passes false so recursion stops there.
	 */
	private static int indexOfKey(List<String> pairs, String key, boolean allowOther)
	{
		if (pairs == null || key == null) return -1;
		int size = pairs.size();
		for (int index=0; index<size; index+=2)
		{
			String candidate = pairs.get(index);
			if (key.equalsIgnoreCase(candidate)) return index;
		}

		// Fall back to the "OTHER:"-prefixed form of the key.
		if (allowOther)
		{
			// The retry is skipped when the key already starts with OTHER: (ignoring case), which
			// would otherwise search for OTHER:OTHER:...
			if (!hasOtherPrefix(key, "OTHER:"))
			{
				return indexOfKey(pairs, "OTHER:" + key, false);
			}
		}

		return -1;
	}

	private static boolean hasOtherPrefix(String value, String prefix)
	{
		if (value == null || prefix == null) return false;
		// A value no longer than the prefix does not count as prefixed, so a bare "OTHER:" returns
		// false and still gets the retry.
		if (value.length() <= prefix.length()) return false;
		if (value.indexOf(":") == -1) return false;

		return value.regionMatches(true, 0, prefix, 0, prefix.length());
	}
}
