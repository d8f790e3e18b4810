/*
 * Runs whole messages through a subclass's single-block transform. process pads when encrypting,
 * passes the data one block at a time through the shared block buffer, applies CBC chaining around
 * processBlock, and strips padding after decrypting. Subclasses must set keySet and ivSet before
 * calling process.
 */
package RalraTia;

import java.util.Arrays;

/** Block framework: ECB or CBC chaining and optional PKCS#5 padding around the subclass's processBlock(). */
abstract class BlockCipher
{
	static final int ECB = 0, CBC = 1;
	static final int NO_PADDING = 0, PKCS5_PADDING = 1;
	static final int ENCRYPT = 0, DECRYPT = 1;

	protected boolean keySet, ivSet;
	protected byte[] block;
	private final byte[] iv;
	private final int blockSize, mode, padding, direction;

	protected BlockCipher(byte[] iv, int blockSize, int ivSize, int mode, int padding, int direction)
	{
		// A null IV becomes a new zero-filled array of ivSize, and a given one is copied so later
		// changes to the caller's array do not reach the cipher.
		this.iv = iv == null ? new byte[ivSize] : iv.clone();
		this.blockSize = blockSize;
		this.mode = mode;
		this.padding = padding;
		this.direction = direction;
		this.block = new byte[blockSize];
	}

	/** Transforms this.block in place. */
	protected abstract void processBlock() throws Exception;

	/** Runs the whole message through the cipher in this cipher's direction. */
	byte[] process(byte[] data) throws Exception
	{
		if (!keySet || !ivSet)
			throw new IllegalStateException("Key and IV must be set");
		// PKCS#5 always adds between 1 and blockSize bytes: with blockSize 8, a 13-byte message
		// gets 3 bytes of value 3, and a 16-byte one gets a full block of value 8.
		int pad = padding == PKCS5_PADDING && direction == ENCRYPT ? blockSize - data.length % blockSize : 0;
		byte[] out = Arrays.copyOf(data, data.length + pad);
		Arrays.fill(out, data.length, out.length, (byte) pad);
		if (out.length % blockSize != 0)
			throw new IllegalArgumentException("Input is not a whole number of blocks");
		// The chain restarts from the IV on each call, so every message is processed on its own.
		byte[] chain = iv.clone();
		for (int offset = 0; offset < out.length; offset += blockSize)
		{
			System.arraycopy(out, offset, block, 0, blockSize);
			byte[] input = block.clone();
			for (int i = 0; mode == CBC && direction == ENCRYPT && i < blockSize; i++)
				block[i] ^= chain[i];
			processBlock();
			for (int i = 0; mode == CBC && direction == DECRYPT && i < blockSize; i++)
				block[i] ^= chain[i];
			// The next block chains on this block's ciphertext, which is the output when
			// encrypting and the saved input when decrypting.
			chain = direction == ENCRYPT ? block.clone() : input;
			System.arraycopy(block, 0, out, offset, blockSize);
		}
		if (padding == PKCS5_PADDING && direction == DECRYPT && out.length > 0)
			out = Arrays.copyOf(out, out.length - (out[out.length - 1] & 0xff));
		return out;
	}
}
