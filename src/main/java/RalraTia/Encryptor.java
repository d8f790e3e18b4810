/*
 * Seals strings with AES-GCM through FipsCryptoProvider. The first encrypt draws a salt and builds
 * one sealing cipher, which every later encrypt of this object reuses, so they all share that
 * salt. decrypt reads the salt from the front of its input and builds a fresh cipher for each
 * call, so it takes what encrypt produces.
 */
package RalraTia;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/** Reversible text encryption under a pass phrase: the provider's AES-256-GCM, its key from PBKDF2 over a random salt per Encryptor. */
class Encryptor
{
	private static final int ITERATIONS = 1000, SALT_SIZE = 16;
	private final FipsCryptoProvider provider = new FipsCryptoProvider();
	private final byte[] key, salt = new byte[SALT_SIZE];
	private SymmetricAlgorithm sealer;

	Encryptor(String key)
	{
		this.key = key.getBytes(StandardCharsets.UTF_8);
	}

	/** Base64 of salt + nonce + ciphertext + tag; null stays null. */
	String encrypt(String value) throws CryptoException
	{
		if (value == null)
			return null;
		if (sealer == null)
		{
			provider.createRandomNumberGenerator("rng").nextBytes(salt);
			sealer = cipher(salt, true);
		}
		byte[] sealed = sealer.process(value.getBytes(StandardCharsets.UTF_8));
		// The salt goes in front of the sealed bytes so decrypt can derive the same key again.
		byte[] out = Arrays.copyOf(salt, SALT_SIZE + sealed.length);
		System.arraycopy(sealed, 0, out, SALT_SIZE, sealed.length);
		return Base64.getEncoder().encodeToString(out);
	}

	String decrypt(String text) throws CryptoException
	{
		if (text == null)
			return null;
		byte[] in = Base64.getDecoder().decode(text);
		byte[] plain = cipher(Arrays.copyOf(in, SALT_SIZE), false).process(Arrays.copyOfRange(in, SALT_SIZE, in.length));
		return new String(plain, StandardCharsets.UTF_8);
	}

	private SymmetricAlgorithm cipher(byte[] salt, boolean forWrite) throws CryptoException
	{
		SymmetricAlgorithm aes = provider.createSymmetricAlgorithm("aes-gcm");
		// PBKDF2 turns the pass phrase bytes and the salt into a 256-bit key. Encrypt and decrypt
		// both come through here, so they agree on ITERATIONS and key size, and a change to either
		// would stop older text from decrypting.
		aes.initCipher("aes-gcm", key, salt, forWrite, ITERATIONS, 256, "GCM");
		return aes;
	}
}
