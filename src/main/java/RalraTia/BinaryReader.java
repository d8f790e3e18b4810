package RalraTia;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Reads little-endian binary values from a stream
 * one byte at a time or in ranges.
 */
public abstract class BinaryReader
{
	/**
	 * One buffer is shared by every read of up to 128 bytes, so its contents stay valid only until
	 * the next read.
	 */
	private final int BUFFER_SIZE = 128;
	private byte[] buffer = new byte[BUFFER_SIZE];

	/**
	 * Creates a new instance of the binary reader.
	 */
	protected BinaryReader() {}

	/**
	 * Gets the next byte in the stream.
	 * @return The next byte in the stream.
	 */
	public abstract int read() throws IOException;
	public abstract boolean hasMore() throws IOException;
		
	/**
	 * Reads a range of bytes from the stream into the
	 * start of the supplied buffer.
	 * @param buffer The buffer to populate with
	 * the bytes gathered from the stream.
	 * @param byteCount The number of bytes to return.
	 * @return The number of bytes actually read.
	 */
	public int readFully(byte[] buffer, int byteCount)
	throws IOException
	{
		// Always fills from index 0 of the supplied buffer.
		return readRange(buffer, 0, byteCount);
	}
		
	/**
	 * Reads a range of bytes from the stream and
	 * adds them to the supplied buffer starting
	 * at a specific offset.
	 * @param buffer The buffer to populate with
	 * the bytes removed from the stream.
	 * @param startIndex The position in the buffer
	 * to start writing from.
	 * @param byteCount The number of bytes to return.
	 * @return The number of bytes actually read.
	 */
	public abstract int readRange(
		byte[] buffer, int startIndex, int byteCount)
	throws IOException;

	/**
	 * Reads a single unsigned byte from the stream.
	 * @return The unsigned value as an integer.
	 */
	public int readUnsignedByte() throws IOException
	{
		byte[] bytes = readBuffered(1);
		// The mask undoes sign extension: the byte 0xFF is -1 as a Java byte and becomes 255.
		return bytes[0] & 0xFF;
	}

	/**
	 * Reads two bytes from the stream as an unsigned short.
	 * @return The unsigned value as an integer.
	 */
	public int readUnsignedShort() throws IOException
	{
		byte[] bytes = readBuffered(2);
		// Little-endian, so the bytes {0x34, 0x12} give 0x1234.
		return ((bytes[1] << 8) & 0xFF00)
			| (bytes[0] & 0xFF);
	}

	/**
	 * Reads three bytes from the stream as an unsigned integer.
	 * @return The unsigned value as an integer.
	 */
	public int readUnsigned24() throws IOException
	{
		byte[] bytes = readBuffered(3);
		return ((bytes[2] << 16) & 0xFF0000)
			| ((bytes[1] << 8) & 0xFF00)
			| (bytes[0] & 0xFF);
	}

	/**
	 * Reads a signed four-byte integer from the stream.
	 * @return The signed value as an integer.
	 */
	public int readInt() throws IOException
	{
		byte[] bytes = readBuffered(4);
		// The top byte keeps its sign bit, so {0x00, 0x00, 0x00, 0x80} gives Integer.MIN_VALUE.
		return ((bytes[3] << 24) & 0xFF000000)
			| ((bytes[2] << 16) & 0xFF0000)
			| ((bytes[1] << 8) & 0xFF00)
			| (bytes[0] & 0xFF);
	}

	/**
	 * Reads a signed eight-byte long from the stream.
	 * @return The signed value as a long.
	 */
	public long readLong() throws IOException
	{
		byte[] bytes = readBuffered(8);
		// Upper bytes are cast to long before shifting because an int shift by 32 or more wraps.
		// The low four bytes form an int that is masked with 0xFFFFFFFFL so its sign bit does not
		// spread into the upper half.
		return (((long)bytes[7] << 56) & 0xFF00000000000000L)
			| (((long)bytes[6] << 48) & 0xFF000000000000L)
			| (((long)bytes[5] << 40) & 0xFF0000000000L)
			| (((long)bytes[4] << 32) & 0xFF00000000L)
			| ((((bytes[3] << 24) & 0xFF000000)
				| ((bytes[2] << 16) & 0xFF0000)
				| ((bytes[1] << 8) & 0xFF00)
				| (bytes[0] & 0xFF)) & 0xFFFFFFFFL);
	}

	/**
	 * Reads a specific number of bytes from the stream.
	 * @param byteCount The number of bytes to read.
	 * @return A byte array containing the bytes from the stream.
	 */
	public byte[] readBytes(int byteCount) throws IOException
	{
		byte[] buffer = new byte[byteCount];
		readFully(buffer, byteCount);
		return buffer;
	}

	/**
	 * Reads a string from the stream using the specified
	 * character encoding.
	 * @param byteCount The number of bytes that should
	 * represent the string in the stream.
	 * @param charset The character set to decode the string
	 * with.
	 * @return The decoded string.
	 */
	public String readString(int byteCount, Charset charset)
	throws IOException
	{
		// Decodes straight from the shared buffer, before another read can overwrite it.
		byte[] buffered = readBuffered(byteCount);
		return decodeString(buffered, 0, byteCount, charset);
	}

	/**
	 * Converts the first four bytes of an array into a
	 * floating-point number.
	 * @param bytes The bytes to use for conversion.
	 * @return The number represented by the supplied array.
	 */
	public static float bytesToFloat(byte[] bytes) throws IOException
	{
		return bytesToFloatAt(bytes, 0);
	}

	/**
	 * Converts four bytes from the supplied array, starting at
	 * the position specified, into a floating-point number.
	 * @param bytes The bytes to use for conversion. The minimum
	 * length of the array must be pos + 4 bytes.
	 * @param pos The starting position in the array to load
	 * bytes for conversion.
	 * @return The number represented by the bytes in the array.
	 */
	public static float bytesToFloatAt(byte[] bytes, int pos)
	throws IOException
	{
		// Same little-endian layout as readInt, taken from pos to pos + 3.
		return Float.intBitsToFloat(
			((bytes[3 + pos] << 24) & 0xFF000000)
			| ((bytes[2 + pos] << 16) & 0xFF0000)
			| ((bytes[1 + pos] << 8) & 0xFF00)
			| (bytes[0 + pos] & 0xFF));
	}

	/**
	 * Converts the first eight bytes of an array into a
	 * double-width floating-point number.
	 * @param bytes The bytes to use for conversion.
	 * @return The number represented by the supplied array.
	 */
	public static double bytesToDouble(byte[] bytes) throws IOException
	{
		return bytesToDoubleAt(bytes, 0);
	}

	/**
	 * Converts eight bytes from the supplied array, starting at
	 * the position specified, into a double-width floating-point number.
	 * @param bytes The bytes to use for conversion. The minimum
	 * length of the array must be pos + 8 bytes.
	 * @param pos The starting position in the array to load
	 * bytes for conversion.
	 * @return The number represented by the bytes in the array.
	 */
	public static double bytesToDoubleAt(byte[] bytes, int pos)
	throws IOException
	{
		// Same layout as readLong, taken from pos to pos + 7.
		return Double.longBitsToDouble(
			(((long)bytes[7 + pos] << 56) & 0xFF00000000000000L)
			| (((long)bytes[6 + pos] << 48) & 0xFF000000000000L)
			| (((long)bytes[5 + pos] << 40) & 0xFF0000000000L)
			| (((long)bytes[4 + pos] << 32) & 0xFF00000000L)
			| ((((bytes[3 + pos] << 24) & 0xFF000000)
				| ((bytes[2 + pos] << 16) & 0xFF0000)
				| ((bytes[1 + pos] << 8) & 0xFF00)
				| (bytes[0 + pos] & 0xFF)) & 0xFFFFFFFFL));
	}

	/**
	 * Converts a single byte into an unsigned integer.
	 * @param bytes The bytes containing the single unsigned value.
	 * @param pos The index of the unsigned value in the byte array.
	 * @return The bytes as an unsigned integer.
	 */
	public static int unsignedByteAt(byte[] bytes, int pos)
	throws IOException
	{
		return bytes[pos] & 0xFF;
	}

	/**
	 * Converts three bytes, starting at the position specified,
	 * into an unsigned integer.
	 * @param bytes The bytes containing the unsigned 24-bit integer.
	 * @param pos The index of the first byte in the array.
	 * @return The bytes as an unsigned integer.
	 */
	public static int unsigned24At(byte[] bytes, int pos)
	throws IOException
	{
		// Example: {0x01, 0x02, 0x03} at pos 0 gives 0x030201.
		return ((bytes[2 + pos] << 16) & 0xFF0000)
			| ((bytes[1 + pos] << 8) & 0xFF00)
			| (bytes[0 + pos] & 0xFF);
	}

	/**
	 * Converts an encoded byte array into a string via the supplied
	 * character decoder.
	 * @param bytes The bytes containing the string.
	 * @param pos The index of the first byte in the array.
	 * @param length The number of bytes in the array that should
	 * be included as part of the string.
	 * @param decoder The character decoder used to decode the bytes.
	 * @return The decoded string.
	 */
	public static String decodeString(
		byte[] bytes, int pos, int length, Charset decoder)
	throws IOException
	{
		// A null array gives a null string rather than an exception.
		if (bytes == null) return null;
		try
		{
			return new String(bytes, pos, length, decoder);
		}
		catch (Exception ex)
		{
			// Any decoding failure, such as a range past the end of the array, surfaces as an
			// IOException with no message and the original as its cause.
			throw new IOException(null, ex);
		}
	}

	/**
	 * Performs a read operation using the internal
	 * master buffer when the count fits into it.
	 * @param byteCount The number of bytes to read.
	 * @return The internal buffer filled with the number of
	 * bytes specified, or a new array for larger counts.
	 */
	protected byte[] readBuffered(int byteCount)
	throws IOException
	{
		// Up to 128 bytes, the shared buffer is returned and may hold stale bytes past byteCount,
		// so callers use only the first byteCount. Larger counts get a new array.
		if (byteCount <= BUFFER_SIZE)
		{
			readFully(buffer, byteCount);
			return buffer;
		}
		else
		{
			return readBytes(byteCount);
		}
	}
}
