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

/** AES or Triple-DES through a JCA Cipher; key and IV come from PBKDF2 over key + salt. */
class BlockCipherAlgorithm
{
	protected final String name, provider;
	private Cipher cipher;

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
			char[] password = new String(key, StandardCharsets.ISO_8859_1).toCharArray();
			byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256", provider)
				.generateSecret(new PBEKeySpec(password, salt, iterations, keySize + 8 * ivSize())).getEncoded();
			cipher = Cipher.getInstance(transformation(mode), provider);
			cipher.init(forWrite ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
				new SecretKeySpec(derived, 0, keySize / 8, cipher.getAlgorithm().split("/")[0]),
				parameters(Arrays.copyOfRange(derived, keySize / 8, derived.length)));
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			throw new CryptoException("Could not initialise " + name + ": " + e.getMessage());
		}
	}

	byte[] process(byte[] data) throws CryptoException
	{
		try
		{
			return cipher.doFinal(data);
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException(name + " failed: " + e.getMessage());
		}
	}
}
