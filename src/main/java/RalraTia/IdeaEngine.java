/*
 * The IDEA block cipher on 16-bit words. expandKey turns a 16-byte key into 52 subkeys: six per
 * round for eight rounds, plus four for the output step. invertKey rewrites these in place into
 * the decryption schedule. encryptBlock transforms one 8-byte block in place with either schedule.
 */
package RalraTia;

import java.math.BigInteger;

/** IDEA (128-bit key, 64-bit block): key schedule, its inverse for decryption, and the cipher rounds. */
final class IdeaEngine
{
	private IdeaEngine() {}

	/** Multiplication modulo 65537, 0 standing for 65536. */
	private static int mul(int a, int b)
	{
		// The long product reaches 2^32 without overflow. For example, mul(0, 0) is 65536 × 65536
		// mod 65537 = 1, and a result of 65536 masks to 0.
		return (int) ((long) (a == 0 ? 65536 : a) * (b == 0 ? 65536 : b) % 65537) & 0xffff;
	}

	private static short inverse(short x)
	{
		int v = x & 0xffff;
		return (short) BigInteger.valueOf(v == 0 ? 65536 : v).modInverse(BigInteger.valueOf(65537)).intValue();
	}

	static void expandKey(byte[] key, short[] subKeys)
	{
		int[] z = new int[52];
		for (int i = 0; i < 8; i++)
			z[i] = (key[2 * i] & 0xff) << 8 | key[2 * i + 1] & 0xff;
		for (int i = 8; i < 52; i++)
			z[i] = (z[(i & 7) < 7 ? i - 7 : i - 15] & 127) << 9 | z[(i & 7) < 6 ? i - 6 : i - 14] >>> 7;
		for (int i = 0; i < 52; i++)
			subKeys[i] = (short) z[i];
	}

	/** Turns an encryption schedule into the decryption one (encryptBlock with it decrypts). */
	static void invertKey(short[] subKeys)
	{
		short[] d = new short[52];
		for (int r = 0; r <= 8; r++)
		{
			// Decryption round r takes encryption round 8 − r. Its two additive keys are negated
			// and swapped except in the first and last steps; for example, r = 1 gives d[7] =
			// −k[44] and d[8] = −k[43].
			int e = 6 * (8 - r), swap = r == 0 || r == 8 ? 0 : 1;
			d[6 * r] = inverse(subKeys[e]);
			d[6 * r + 1] = (short) -subKeys[e + 1 + swap];
			d[6 * r + 2] = (short) -subKeys[e + 2 - swap];
			d[6 * r + 3] = inverse(subKeys[e + 3]);
			if (r < 8)
			{
				d[6 * r + 4] = subKeys[e - 2];
				d[6 * r + 5] = subKeys[e - 1];
			}
		}
		System.arraycopy(d, 0, subKeys, 0, 52);
	}

	static void encryptBlock(byte[] block, short[] subKeys)
	{
		int[] x = new int[4];
		for (int i = 0; i < 4; i++)
			x[i] = (block[2 * i] & 0xff) << 8 | block[2 * i + 1] & 0xff;
		int k = 0;
		for (int round = 0; round < 8; round++)
		{
			int x1 = mul(x[0], subKeys[k++] & 0xffff), x2 = (x[1] + subKeys[k++]) & 0xffff;
			int x3 = (x[2] + subKeys[k++]) & 0xffff, x4 = mul(x[3], subKeys[k++] & 0xffff);
			int t1 = mul(x1 ^ x3, subKeys[k++] & 0xffff);
			int t2 = mul((t1 + (x2 ^ x4)) & 0xffff, subKeys[k++] & 0xffff);
			t1 = (t1 + t2) & 0xffff;
			x[0] = x1 ^ t2;
			x[1] = x3 ^ t2;
			x[2] = x2 ^ t1;
			x[3] = x4 ^ t1;
		}
		// The output step reads x[2] before x[1], which undoes the last round's swap of the middle
		// words.
		int[] y = { mul(x[0], subKeys[48] & 0xffff), (x[2] + subKeys[49]) & 0xffff, (x[1] + subKeys[50]) & 0xffff, mul(x[3], subKeys[51] & 0xffff) };
		for (int i = 0; i < 4; i++)
		{
			block[2 * i] = (byte) (y[i] >>> 8);
			block[2 * i + 1] = (byte) y[i];
		}
	}
}
