/*
 * Drives a JCA Cipher for AES or Triple-DES. init must run first: it derives the key with
 * PBKDF2-HMAC-SHA256, gets the cipher for the transformation and makes a nonce-and-IV random
 * source. Subclasses change the transformation, IV size and parameter spec through the three
 * protected hooks. process then either encrypts under a fresh IV put in front, or reads the IV
 * from the front and decrypts the rest.
 */
package RalraTia;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/** AES or Triple-DES through a JCA Cipher; the key comes from PBKDF2 over key + salt, each encryption gets a fresh IV put before its output. */
class BlockCipherAlgorithm
{
	protected final String name, provider;
	private Cipher cipher;
	private SecretKeySpec secret;
	private boolean forWrite;
	private RandomNumberGenerator random;

	BlockCipherAlgorithm(String name, String provider)
	{
		this.name = name;
		this.provider = GlobalConfig.provider(provider);
	}

	protected String transformation(String mode)
	{
		return (name.equals("aes") ? "AES/" : "DESede/") + mode + "/PKCS5Padding";
	}

	protected int ivSize()
	{
		return name.equals("aes") ? 16 : 8;
	}

	protected AlgorithmParameterSpec parameters(byte[] iv)
	{
		return new IvParameterSpec(iv);
	}

	void init(byte[] key, byte[] salt, boolean forWrite, int iterations, int keySize, String mode) throws CryptoException
	{
		try
		{
			// ISO-8859-1 maps each byte 0 to 255 to the same code point, so any byte key becomes a
			// password with one char per byte.
			char[] password = new String(key, StandardCharsets.ISO_8859_1).toCharArray();
			// keySize is in bits, so 256 gives 32 derived bytes.
			byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256", provider)
				.generateSecret(new PBEKeySpec(password, salt, iterations, keySize)).getEncoded();
			cipher = Cipher.getInstance(transformation(mode), provider);
			// The key algorithm is the first part of the cipher's name, for example "AES" from
			// "AES/CBC/PKCS5Padding".
			secret = new SecretKeySpec(derived, cipher.getAlgorithm().split("/")[0]);
			random = new BcRandomNumberGenerator(true, provider, null);
			this.forWrite = forWrite;
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			throw new CryptoException("Could not initialise " + name + ": " + e.getMessage());
		}
	}

	/** Encrypts to IV + ciphertext, or decrypts that form back. */
	byte[] process(byte[] data) throws CryptoException
	{
		try
		{
			if (!forWrite)
			{
				cipher.init(Cipher.DECRYPT_MODE, secret, parameters(Arrays.copyOf(data, ivSize())));
				// The bytes after the first ivSize are the ciphertext: with a 16-byte IV, a
				// 48-byte input decrypts its last 32.
				return cipher.doFinal(data, ivSize(), data.length - ivSize());
			}
			byte[] iv = new byte[ivSize()];
			random.nextBytes(iv);
			cipher.init(Cipher.ENCRYPT_MODE, secret, parameters(iv));
			// getOutputSize covers padding or a tag. With AES-CBC, 16 bytes of data need 32, so
			// out is 48 bytes with the IV in front.
			byte[] out = Arrays.copyOf(iv, iv.length + cipher.getOutputSize(data.length));
			cipher.doFinal(data, 0, data.length, out, iv.length);
			return out;
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			throw new CryptoException(name + " failed: " + e.getMessage());
		}
	}
}
