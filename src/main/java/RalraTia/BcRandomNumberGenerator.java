/*
 * Wraps one SecureRandom from the provider, chosen by the nonce flag and optionally seeded, and
 * hands out its bytes.
 */
package RalraTia;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

/** BC-FIPS DRBG: "NONCEANDIV" when forNonceAndIv, else "DEFAULT"; a seed, if given, is mixed in. */
public class BcRandomNumberGenerator implements RandomNumberGenerator
{
	/**
	 * Built once in the constructor and shared by every nextBytes call on this instance.
	 */
	private final SecureRandom random;

	public BcRandomNumberGenerator(boolean forNonceAndIv, String provider, byte[] seed) throws CryptoException
	{
		try
		{
			random = SecureRandom.getInstance(forNonceAndIv ? "NONCEANDIV" : "DEFAULT", GlobalConfig.provider(provider));
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException("Could not create random number generator: " + e.getMessage());
		}
		if (seed != null)
			random.setSeed(seed);
	}

	public void nextBytes(byte[] bytes)
	{
		random.nextBytes(bytes);
	}
}
