/*
 * Checks the crypto provider's factories by name, either against fixed expected outputs or by
 * round trips, and checks that refused names throw CryptoException with exact messages. Two
 * classes are tested directly: an IDEA block cipher and a SHA-224 digest that takes an optional
 * key. All tests share the static GlobalConfig.allowTripleDes flag. tripleDesWhenAllowed sets it
 * and restores false in finally, and refusals relies on that to get the 3des refusal.
 */
package RalraTia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class CryptoProviderTest
{
	private final FipsCryptoProvider provider = new FipsCryptoProvider();

	private static byte[] bytes(String text)
	{
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static String hex(byte[] data)
	{
		return HexFormat.of().formatHex(data);
	}

	@Test
	void name()
	{
		assertEquals("Acme FIPS-Compliant Crypto Provider", provider.getName());
	}

	@Test
	void hashByEachName() throws Exception
	{
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hex(provider.createHashAlgorithm("SHA-256").hash(bytes("abc"))));
		// Names are matched without regard to case and with or without a dash, and each list entry
		// has a digest length in bytes at the same index.
		List<String> names = List.of("sha1", "sha224", "sha-224", "sha256", "sha-256", "sha384", "sha-384", "sha512", "sha-512");
		int[] lengths = { 20, 28, 28, 32, 32, 48, 48, 64, 64 };
		for (int i = 0; i < names.size(); i++)
			assertEquals(lengths[i], provider.createHashAlgorithm(names.get(i)).hash(bytes("abc")).length, names.get(i));
	}

	@Test
	void hmacByEachName() throws Exception
	{
		// The key is 20 bytes, each 0x0b.
		byte[] key = new byte[20];
		Arrays.fill(key, (byte) 0x0b);
		// RFC 4231 test case 1
		assertEquals("b0344c61d8db38535ca8afceaf0bf12b881dc200c9833da726e9376c2e32cff7", hex(provider.createKeyedHashAlgorithm("HmacSHA256").hash(key, bytes("Hi There"))));
		for (String name : List.of("hmacsha1", "hmacsha224", "hmacsha384", "hmacsha512"))
			assertNotNull(provider.createKeyedHashAlgorithm(name).hash(key, bytes("Hi There")), name);
	}

	/**
	 * The arguments are the algorithm name, password, salt, direction, 1000 iterations, key size
	 * in bits and mode. The sealing instance passes true and the opening one false, and both must
	 * use the same password, salt and size for the text to come back.
	 */
	private byte[] roundTrip(String name, int keySize) throws Exception
	{
		byte[] salt = bytes("0123456789abcdef");
		SymmetricAlgorithm encrypt = provider.createSymmetricAlgorithm(name);
		encrypt.initCipher(name, bytes("secret"), salt, true, 1000, keySize, "CBC");
		byte[] sealed = encrypt.process(bytes("attack at dawn"));
		assertNotEquals("attack at dawn", new String(sealed, StandardCharsets.UTF_8));
		SymmetricAlgorithm decrypt = provider.createSymmetricAlgorithm(name);
		decrypt.initCipher(name, bytes("secret"), salt, false, 1000, keySize, "CBC");
		assertEquals("attack at dawn", new String(decrypt.process(sealed), StandardCharsets.UTF_8));
		return sealed;
	}

	@Test
	void aesRoundTrip() throws Exception
	{
		roundTrip("AES", 256);
	}

	@Test
	void tripleDesWhenAllowed() throws Exception
	{
		GlobalConfig.allowTripleDes = true;
		try
		{
			roundTrip("3des", 192);
		}
		finally
		{
			// finally restores the default even when the round trip fails, so later tests still
			// see 3des refused.
			GlobalConfig.allowTripleDes = false;
		}
	}

	@Test
	void aesGcmRoundTripAndTamper() throws Exception
	{
		byte[] sealed = roundTrip("aes-gcm", 128);
		// The sealed output must be the 14 bytes of text plus 12 extra bytes plus 16 more, 42 in
		// all.
		assertEquals(12 + bytes("attack at dawn").length + 16, sealed.length);
		// Flipping the low bit of the first byte must make opening fail with CryptoException, not
		// return altered text.
		sealed[0] ^= 1;
		SymmetricAlgorithm decrypt = provider.createSymmetricAlgorithm("aes-gcm");
		decrypt.initCipher("aes-gcm", bytes("secret"), bytes("0123456789abcdef"), false, 1000, 128, "GCM");
		assertThrows(CryptoException.class, () -> decrypt.process(sealed));
	}

	@Test
	void rsaAndEcdsaSignAndVerify() throws Exception
	{
		for (String name : List.of("RSA", "ecdsa"))
		{
			// No key is passed, so each signer signs and verifies with whatever key it holds
			// itself, and a one-letter change to the message must fail verification.
			AsymmetricAlgorithm signer = provider.createAsymmetricAlgorithm(name);
			byte[] signature = signer.sign(bytes("message"));
			assertTrue(signer.verify(bytes("message"), signature), name);
			assertFalse(signer.verify(bytes("massage"), signature), name);
		}
	}

	@Test
	void rngGivesRandomBytes() throws Exception
	{
		RandomNumberGenerator rng = provider.createRandomNumberGenerator("RNG");
		byte[] first = new byte[16], second = new byte[16];
		rng.nextBytes(first);
		rng.nextBytes(second);
		assertFalse(Arrays.equals(first, second));
		// The first draw must also differ from an untouched array of the same length.
		assertFalse(Arrays.equals(new byte[16], first));
	}

	private static void refused(String message, Executable call)
	{
		assertEquals(message, assertThrows(CryptoException.class, call).getMessage());
	}

	@Test
	void refusals()
	{
		// md5 and MD2 get the compliance-mode message, with the name kept as given, while md4 and
		// the other names get the generic "not supported" message.
		refused("Hash algorithm \"md5\" is not supported in FIPS compliance mode.", () -> provider.createHashAlgorithm("md5"));
		refused("Hash algorithm \"MD2\" is not supported in FIPS compliance mode.", () -> provider.createHashAlgorithm("MD2"));
		refused("Could not create hash algorithm: \"md4\" not supported.", () -> provider.createHashAlgorithm("md4"));
		refused("Could not create keyed hash algorithm: \"hmacmd5\" not supported.", () -> provider.createKeyedHashAlgorithm("hmacmd5"));
		refused("Could not create asymmetric algorithm: \"elgamal\" not supported.", () -> provider.createAsymmetricAlgorithm("elgamal"));
		refused("Could not create random number generator: \"default\" not supported.", () -> provider.createRandomNumberGenerator("default"));
		// 3des is refused here because allowTripleDes is false.
		refused("Could not create symmetric algorithm: \"3des\" not supported.", () -> provider.createSymmetricAlgorithm("3des"));
		refused("Could not create symmetric algorithm: \"blowfish\" not supported.", () -> provider.createSymmetricAlgorithm("blowfish"));
	}

	@Test
	void ideaVectorBothDirections() throws Exception
	{
		HexFormat h = HexFormat.of();
		byte[] key = h.parseHex("00010002000300040005000600070008"), plain = h.parseHex("0000000100020003");
		// ECB without padding maps the 8-byte block to exactly 8 bytes under the 16-byte key, and
		// decrypting gives the block back.
		byte[] sealed = new IdeaBlockCipher(key, null, BlockCipher.ECB, BlockCipher.NO_PADDING, BlockCipher.ENCRYPT).process(plain);
		assertEquals("11fbed2b01986de5", hex(sealed));
		assertEquals("0000000100020003", hex(new IdeaBlockCipher(key, null, BlockCipher.ECB, BlockCipher.NO_PADDING, BlockCipher.DECRYPT).process(sealed)));
		byte[] iv = h.parseHex("0102030405060708");
		// In CBC mode with PKCS5 padding, the 19-byte sentence pads to 24 bytes, three 8-byte
		// blocks, and decryption strips the padding again.
		byte[] chained = new IdeaBlockCipher(key, iv, BlockCipher.CBC, BlockCipher.PKCS5_PADDING, BlockCipher.ENCRYPT).process(bytes("The quick brown fox"));
		assertEquals("The quick brown fox", new String(new IdeaBlockCipher(key, iv, BlockCipher.CBC, BlockCipher.PKCS5_PADDING, BlockCipher.DECRYPT).process(chained), StandardCharsets.UTF_8));
	}

	@Test
	void sha224PlainAndKeyed() throws Exception
	{
		assertEquals("23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7", hex(new Sha224Digest().hash(bytes("abc"))));
		byte[] key = new byte[20];
		Arrays.fill(key, (byte) 0x0b);
		// RFC 4231 test case 1, HMAC-SHA-224
		assertEquals("896fb1128abbdf196832107cd49df33f47b4b1169912ba4f53684b22", hex(new Sha224Digest(key).hash(bytes("Hi There"))));
	}
}
