package RalraTia;

/** initCipher derives key and IV from key + salt and sets the direction; process then runs data through. */
public interface SymmetricAlgorithm
{
	/**
	 * forWrite chooses the direction; this must be called before process.
	 */
	void initCipher(String algorithm, byte[] key, byte[] salt, boolean forWrite, int iterations, int keySize, String mode) throws CryptoException;

	byte[] process(byte[] data) throws CryptoException;
}
