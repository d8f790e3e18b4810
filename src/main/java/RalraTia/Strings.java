package RalraTia;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Text helpers of the back end. Comparisons are null-safe; names are compared without case.
 */
public class Strings {

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** The key under which a table, column or parameter name is looked up. */
	public static String normalize(String name) {
		// toLowerCase() uses the default locale, so under a Turkish locale "I" lowers to a dotless
		// i.
		return name == null ? null : name.toLowerCase();
	}

	public static String valueOr(String value, String fallback) {
		return isEmpty(value) ? fallback : value;
	}

	public static boolean toBoolean(String value, boolean fallback) {
		// Only "true", in any case and with blanks, counts; "yes" or "1" give false, not the
		// fallback.
		return isEmpty(value) ? fallback : value.trim().equalsIgnoreCase("true");
	}

	public static int parseIntOr(String value, int fallback) {
		try {
			// A null value throws inside the try, so null, blank and non-numeric text all return
			// the fallback.
			return Integer.parseInt(value.trim());
		} catch (RuntimeException ex) {
			return fallback;
		}
	}

	public static String toStr(int value) {
		return Integer.toString(value);
	}

	/** Replaces {0}, {1}, ... by the arguments, literally. */
	public static String format(String pattern, Object... args) {
		for (int i = 0; i < args.length; i++)
			pattern = pattern.replace("{" + i + "}", String.valueOf(args[i]));
		return pattern;
	}

	/** The path segment of an API version, e.g. "v13". */
	public static String versionSegment(String version) {
		return version.toLowerCase();
	}

	public static String replace(String text, String from, String to) {
		return text == null ? null : text.replace(from, to);
	}

	public static String[] split(String text, String separator) {
		// The separator is literal, and limit -1 keeps trailing empty parts: "a,,b," gives "a",
		// "", "b", "".
		return text.split(Pattern.quote(separator), -1);
	}

	/** Splits, optionally trimming the parts and dropping empty ones; null for null or empty text. */
	public static String[] split(String text, boolean trim, String separator, boolean dropEmpty) {
		if (isEmpty(text))
			return null;
		ArrayList<String> parts = new ArrayList<String>();
		for (String part : split(text, separator)) {
			part = trim ? part.trim() : part;
			// Emptiness is tested after trimming, so with trim on, blank parts are dropped too.
			if (!dropEmpty || part.length() > 0)
				parts.add(part);
		}
		return parts.toArray(new String[0]);
	}

	public static String join(String separator, List<?> items) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.size(); i++)
			sb.append(i == 0 ? "" : separator).append(items.get(i));
		return sb.toString();
	}

	public static void sort(List list, Comparator comparator) {
		Collections.sort(list, comparator);
	}

	public static String appendIndex(String name, String index) {
		return name + "[" + index + "]";
	}

	public static boolean containsText(String text, String part, boolean ignoreCase) {
		if (text == null || part == null)
			return false;
		// Lower-casing both sides uses the default locale.
		return ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part);
	}

	public static boolean containsIgnoreCase(String[] items, String value) {
		for (String item : items)
			if (equalsIgnoreCase(item, value))
				return true;
		return false;
	}

	/** Doubles "]" so that the value can stand inside name[...]. */
	public static String escape(String value) {
		// "a]b" becomes "a]]b".
		return value == null ? null : value.replace("]", "]]");
	}

	public static String decode(byte[] data, String charset) {
		return new String(data, Charset.forName(charset));
	}

	/** The text of the bytes, with control characters other than line ends and tabs shown as '.'. */
	public static String toPrintable(byte[] data) {
		// Invalid UTF-8 bytes decode to the replacement character.
		return decode(data, "utf-8").replaceAll("[\\p{Cntrl}&&[^\r\n\t]]", ".");
	}

	public static void pause(Object lock, long millis) throws QueryException {
		synchronized (lock) {
			try {
				// wait releases the lock while waiting and may return early on notify or
				// spuriously.
				lock.wait(millis);
			} catch (InterruptedException ex) {
				// The interruption is reported as a QueryException carrying it as the cause.
				throw new QueryException(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Records the paths of a fault's messages and codes, by which a failed response is read.
	 * The five further path sets of other fault kinds are not used by this service.
	 */
	public static void mapPaths(QueryParameters target, String[] messagePaths, String[] codePaths,
			Object paths3, Object paths4, Object paths5, Object paths6, Object paths7, String format) {
		for (String path : messagePaths)
			target.put("errorMessagePath#", path);
		for (String path : codePaths)
			target.put("errorCodePath#", path);
		target.put("errorFormat", format);
	}
}
