package RalraTia;

/**
 * A processing failure with a numeric code.
 */
public class ProcessingException extends Exception
{
	private final int code;

	public ProcessingException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public int getCode() { return code; }
}
