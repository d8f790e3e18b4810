/*
 * Checked exception carrying a numeric protocol error code; toString puts the code in brackets
 * before the message, so code 7 yields text starting with [7].
 */
package RalraTia;

public class MysqlProtocolException extends Exception
{
  private int errorCode;

  public MysqlProtocolException(int errorCode, String message)
  {
    this(errorCode, message, null);
  }

  public MysqlProtocolException(int errorCode, String message, Throwable cause) {
    super(message, cause);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return this.errorCode;
  }

  @Override
  public String toString()
  {
    return "[" + getErrorCode() + "] MySQL protocol error: " + getMessage();
  }
}
