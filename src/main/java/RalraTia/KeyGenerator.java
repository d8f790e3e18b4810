package RalraTia;

import java.security.SecureRandom;
import java.util.Hashtable;

/** Masks a value with a generated one that is not yet reserved in its scope. */
final class KeyGenerator
{
	/**
	 * One generator shared by all calls.
	 */
	private static final SecureRandom random = new SecureRandom();

	private KeyGenerator() {}

	/**
	 * Level 1 (also level 0 when enabled) keeps the value's length and where its letters, digits and other characters are;
	 * level 2 and up, or a shaped value that keeps clashing, gives 16 random letters.
	 */
	static String generate(Hashtable reserved, TableRef scope, String value, int level, boolean enabled)
	{
		if (value == null)
			return "";
		for (int attempt = 0; ; attempt++)
		{
			StringBuilder out = new StringBuilder();
			// After eight clashes the value's shape is dropped for 16 random lower-case letters.
			for (char c : (level > 1 || attempt >= 8 ? "aaaaaaaaaaaaaaaa" : value).toCharArray())
				out.append(Character.isDigit(c) ? (char) ('0' + random.nextInt(10))
					: Character.isUpperCase(c) ? (char) ('A' + random.nextInt(26))
					: Character.isLowerCase(c) ? (char) ('a' + random.nextInt(26)) : c);
			String result = out.toString();
			// A reserved key has the form scope name[escaped value]; the loop runs until a free
			// one turns up.
			if (!reserved.containsKey(scope.getName() + "[" + Strings.escape(result) + "]"))
				return result;
		}
	}
}
