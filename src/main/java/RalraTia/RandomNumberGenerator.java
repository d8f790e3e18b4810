/*
 * Fills the given array with random bytes in place.
 */
package RalraTia;

public interface RandomNumberGenerator
{
	void nextBytes(byte[] bytes);
}
