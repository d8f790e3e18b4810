/*
 * Chooses at construction between a MessageDigest and an HMAC Mac for the named algorithm, and
 * hash then runs one whole message through whichever was made.
 */
package RalraTia;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** A message digest, or its HMAC when a key is given. */
public class DigestBase implements HashAlgorithm
{
	private MessageDigest digest;
	private Mac mac;

	public DigestBase(String algorithm, byte[] key) throws CryptoException
	{
		// Fixes the provider name BCFIPS, which is resolved through GlobalConfig.provider like any
		// other.
		this(algorithm, key, "BCFIPS");
	}

	protected DigestBase(String algorithm, byte[] key, String provider) throws CryptoException
	{
		try
		{
			if (key == null)
				digest = MessageDigest.getInstance(algorithm, GlobalConfig.provider(provider));
			else
			{
				// For "SHA256" this asks for "HmacSHA256". The key is bound once here, and doFinal
				// resets the Mac, so hash can be called again.
				mac = Mac.getInstance("Hmac" + algorithm, GlobalConfig.provider(provider));
				mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
			}
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			throw new CryptoException("Could not create digest " + algorithm + ": " + e.getMessage());
		}
	}

	public byte[] hash(byte[] data)
	{
		return mac == null ? digest.digest(data) : mac.doFinal(data);
	}
}
