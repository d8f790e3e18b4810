/*
 * Makes a key pair for the named algorithm at construction, then signs with its private key and
 * verifies with its public key. Each call builds a fresh Signature named "SHA256with" plus the
 * upper-cased name, so no signer state carries over between calls.
 */
package RalraTia;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** dsa / ecdsa / rsa (ecdh can be created but does not sign): SHA-256 signatures with a key pair made at creation. */
public class BcAsymmetricAlgorithm implements AsymmetricAlgorithm
{
	private final String name, provider;
	private final KeyPair keys;

	public BcAsymmetricAlgorithm(String name, String provider) throws CryptoException
	{
		this.name = name;
		this.provider = GlobalConfig.provider(provider);
		try
		{
			// Uses the generator's default key size and parameters, and an unknown name or
			// provider becomes a CryptoException.
			keys = KeyPairGenerator.getInstance(name, this.provider).generateKeyPair();
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException("Could not create asymmetric algorithm " + name + ": " + e.getMessage());
		}
	}

	public byte[] sign(byte[] data) throws CryptoException
	{
		try
		{
			Signature signer = signature();
			signer.initSign(keys.getPrivate());
			signer.update(data);
			return signer.sign();
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException(name + " signing failed: " + e.getMessage());
		}
	}

	public boolean verify(byte[] data, byte[] signature) throws CryptoException
	{
		try
		{
			Signature verifier = signature();
			verifier.initVerify(keys.getPublic());
			verifier.update(data);
			return verifier.verify(signature);
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException(name + " verification failed: " + e.getMessage());
		}
	}

	private Signature signature() throws GeneralSecurityException
	{
		// For "rsa" this asks for "SHA256withRSA". A name with no such signature throws here,
		// inside sign or verify, so it is reported as a signing or verification failure.
		return Signature.getInstance("SHA256with" + name.toUpperCase(), provider);
	}
}
