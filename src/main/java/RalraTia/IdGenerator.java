/*
 * Returns a new random UUID as its 36-character hyphenated text.
 */
package RalraTia;

import java.util.UUID;

/**
 * Makes unique ids.
 */
public class IdGenerator
{
	public static String next() { return UUID.randomUUID().toString(); }
}
