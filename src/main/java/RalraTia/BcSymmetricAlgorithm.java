/*
 * Picks a block or AEAD cipher on the BCFIPS provider from the algorithm name, then passes the key
 * material to the inherited initialize step.
 */
package RalraTia;

public class BcSymmetricAlgorithm extends SymmetricAlgorithmBase
{
	public BcSymmetricAlgorithm(String algorithm, String provider) { super(algorithm, provider); }

	@Override
	public void initCipher(
		String algorithm, byte[] key,
		byte[] salt, boolean forWrite,
		int iterations, int keySize, String mode)
	throws CryptoException
	{
		// Matching ignores case, so "AES-GCM" becomes "aes-gcm" and takes the AEAD branch; an
		// unlisted name throws before initialize runs.
		String value = algorithm.toLowerCase();
		if (value.equals("aes")
		|| value.equals("3des")
		|| value.equals("tripledes"))
		{
			cipher = new BlockCipherAlgorithm(value, "BCFIPS");
		}
		else if (value.equals("aes-gcm")
		|| value.equals("aesgcm")
		|| value.equals("aes-ccm"))
		{
			cipher = new AeadCipherAlgorithm(value, "BCFIPS");
		}
		else throw new CryptoException(
			"Could not create symmetric algorithm: \"" +
			algorithm + "\" not supported.");
		
		initialize(key, salt, forWrite, iterations, keySize, mode);
	}
}
