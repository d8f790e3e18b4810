/*
 * Hashes data under a key, failing with CryptoException.
 */
package RalraTia;

public interface KeyedHashAlgorithm
{
	byte[] hash(byte[] key, byte[] data) throws CryptoException;
}
