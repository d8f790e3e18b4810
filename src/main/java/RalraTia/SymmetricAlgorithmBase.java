/*
 * Keeps an algorithm and provider name and passes key setup and data processing straight to the
 * block cipher held in the cipher field.
 */
package RalraTia;

public abstract class SymmetricAlgorithmBase implements SymmetricAlgorithm
{
	protected final String algorithm, provider;
	/**
	 * Left null by this class; it must be assigned before initialize or process, which call it
	 * directly.
	 */
	protected BlockCipherAlgorithm cipher;

	protected SymmetricAlgorithmBase(String algorithm, String provider)
	{
		this.algorithm = algorithm;
		this.provider = provider;
	}

	protected void initialize(byte[] key, byte[] salt, boolean forWrite, int iterations, int keySize, String mode) throws CryptoException
	{
		cipher.init(key, salt, forWrite, iterations, keySize, mode);
	}

	public byte[] process(byte[] data) throws CryptoException
	{
		return cipher.process(data);
	}
}
