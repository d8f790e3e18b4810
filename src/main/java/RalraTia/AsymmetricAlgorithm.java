package RalraTia;

/** Signs and verifies with a key pair of its own. */
public interface AsymmetricAlgorithm
{
	/**
	 * Signs with the private key of the implementation's own pair.
	 */
	byte[] sign(byte[] data) throws CryptoException;

	/**
	 * True only when the signature matches data under that pair's public key.
	 */
	boolean verify(byte[] data, byte[] signature) throws CryptoException;
}
