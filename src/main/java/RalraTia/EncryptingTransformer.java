/*
 * Turns a batch of column definitions into output values, optionally passing each value through
 * KeyGenerator and then an Encryptor built from the key. With neither step active, the input array
 * is reused as the output.
 */
package RalraTia;

import java.util.Hashtable;

class EncryptingTransformer implements Handler
{
	private int level = 0;
	private boolean enabled = false;
	private String encryptionKey = null;

	public EncryptingTransformer() {}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public void setEnabled(boolean enable)
	{
		this.enabled = enable;
	}

	public void setEncryptionKey(String key)
	{
		this.encryptionKey = key;
	}

	@Override
	public void handle(ColumnBatch batch) throws Exception
	{
		// Scrambling runs when level is positive or enabled is set; encryption runs when a
		// non-empty key was supplied.
		boolean scramble = level > 0 || enabled;
		boolean encrypt = (!Strings.isEmpty(encryptionKey));
		if (!scramble && !encrypt)
		{
			batch.outputs = batch.inputs;
			return;
		}
		
		int count = batch.inputs.length;
		batch.outputs = new ColumnDefinition[count];

		Encryptor encryptor = null;
		Hashtable reserved = null;
		TableRef scope = null;

		for (int index=0; index<count; index++)
		{
			ColumnDefinition column = batch.inputs[index];
			// An override value, when present, replaces the column value as input to both steps.
			String value = column.getOverrideValue() == null ? column.getValue() : column.getOverrideValue();
			if (scramble)
			{
				if (reserved == null)
					reserved = new Hashtable();
				if (scope == null)
					scope = TableRef.fromName("").build();

				value = KeyGenerator.generate(
					reserved, scope, value, level, enabled);

				// Each generated value is stored under the scope name plus the escaped value in
				// brackets, so later columns in this batch see it in reserved.
				reserved.put(
					scope.getName() + "[" +
					Strings.escape(value) + "]", value);
			}

			if (encrypt)
			{
				if (encryptor == null)
					encryptor = new Encryptor(encryptionKey);

				value = encryptor.encrypt(value);
			}

			// The original column value is passed alongside the transformed value.
			batch.outputs[index] = ColumnValue.create(
				column.getName(),
				column.getSqlType(),
				column.getMappedType(),
				column.getValue(),
				value,
				column);
		}
	}
}
