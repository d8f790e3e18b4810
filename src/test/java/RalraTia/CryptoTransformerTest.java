/*
 * Checks the encrypting transformer's modes on batches of text columns. Masking replaces each
 * value with a generated one, and encryption seals values that only the same key opens. With
 * neither enabled, the outputs are the very input array.
 */
package RalraTia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

class CryptoTransformerTest
{
	/**
	 * Builds a batch of VARCHAR columns named c0, c1, … holding the given values in order; outputs
	 * are not set here.
	 */
	private static ColumnBatch batch(String... values)
	{
		ColumnBatch batch = new ColumnBatch();
		batch.inputs = new ColumnDefinition[values.length];
		for (int i = 0; i < values.length; i++)
			batch.inputs[i] = ColumnValue.create("c" + i, Types.VARCHAR, Types.VARCHAR, values[i], null, null);
		return batch;
	}

	@Test
	void maskingGivesGeneratedValuesNoTwoAlike() throws Exception
	{
		EncryptingTransformer transformer = new EncryptingTransformer();
		transformer.setEnabled(true);
		String[] values = new String[13];
		Arrays.fill(values, "7");
		// One distinct value among twelve equal ones; after masking it must keep its shape of two
		// capitals, a dash and two digits.
		values[0] = "AB-12";
		ColumnBatch batch = batch(values);
		transformer.handle(batch);
		assertEquals("AB-12", batch.outputs[0].getValue());
		assertTrue(batch.outputs[0].getOverrideValue().matches("[A-Z]{2}-\\d{2}"), batch.outputs[0].getOverrideValue());
		Set<String> masked = new HashSet<>();
		for (ColumnDefinition column : batch.outputs)
			masked.add(column.getOverrideValue());
		assertEquals(13, masked.size()); // twelve "7"s: ten digits, then random tokens
		// At level 2 the mask no longer follows the input's shape: it is 16 lower-case letters.
		transformer.setLevel(2);
		transformer.handle(batch);
		assertTrue(batch.outputs[0].getOverrideValue().matches("[a-z]{16}"));
	}

	@Test
	void maskingANullGivesAnEmptyValue() throws Exception
	{
		EncryptingTransformer transformer = new EncryptingTransformer();
		// Only a level is set, without setEnabled, and masking still runs: each null comes back as
		// an empty string.
		transformer.setLevel(1);
		ColumnBatch batch = batch("AB", null, null);
		transformer.handle(batch);
		assertEquals(Arrays.asList("", ""), Arrays.asList(batch.outputs[1].getOverrideValue(), batch.outputs[2].getOverrideValue()));
	}

	@Test
	void encryptionDecryptsBackWithTheKey() throws Exception
	{
		EncryptingTransformer transformer = new EncryptingTransformer();
		transformer.setEncryptionKey("s3cret");
		ColumnBatch batch = batch("hello", "hello");
		transformer.handle(batch);
		String sealed = batch.outputs[0].getOverrideValue();
		// Two equal inputs must not seal to the same text.
		assertNotEquals(sealed, batch.outputs[1].getOverrideValue());
		assertEquals("hello", new Encryptor("s3cret").decrypt(sealed));
		// A different key must fail with CryptoException rather than return wrong text.
		assertThrows(CryptoException.class, () -> new Encryptor("other").decrypt(sealed));
	}

	@Test
	void neitherOptionPassesInputsThrough() throws Exception
	{
		ColumnBatch batch = batch("hello");
		new EncryptingTransformer().handle(batch);
		assertSame(batch.inputs, batch.outputs);
	}
}
