/*
 * Hashes a byte array to a digest, failing with CryptoException.
 */
package RalraTia;

public interface HashAlgorithm
{
	byte[] hash(byte[] data) throws CryptoException;
}
