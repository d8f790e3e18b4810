package RalraTia;

/** A crypto operation that failed or was refused. */
public class CryptoException extends Exception
{
	/**
	 * Carries only a message; callers fold the cause's text into it.
	 */
	public CryptoException(String message)
	{
		super(message);
	}
}
