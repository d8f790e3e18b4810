package RalraTia;

/**
 * An error raised by a script element at a position in the script.
 */
public class ScriptError extends Exception
{
  private final String name;
  private final ScriptPosition position;

  public ScriptError(String name, String message, ScriptPosition position)
  {
    // The name is kept apart, so getMessage() holds only the message text.
    super(message);
    this.name = name;
    this.position = position;
  }

  public String getName() { return name; }

  public ScriptPosition getPosition() { return position; }
}
