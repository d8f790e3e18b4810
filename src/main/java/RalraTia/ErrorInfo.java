/*
 * Read-only holder for an error's message, name, numeric code and cause; the no-argument
 * constructor leaves every reference null and the code zero.
 */
package RalraTia;

public class ErrorInfo
{
	private String name;
	private int code;
	private String message;
	private Throwable cause;

	public ErrorInfo()
	{
		this(null, null, 0, null);
	}

	public ErrorInfo(
		String message, String name, int code, Throwable cause)
	{
		this.message = message;
		this.name = name;
		this.code = code;
		this.cause = cause;
	}

	public String getMessage()
	{
		return message;
	}

	public Throwable getCause()
	{
		return cause;
	}

	public String getName()
	{
		return name;
	}
	
	public int getCode()
	{
		return code;
	}
}
