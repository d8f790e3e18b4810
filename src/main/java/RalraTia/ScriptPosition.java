/*
 * Holds a fixed line and column of a script, printed as "line:column", e.g. "4:7".
 */
package RalraTia;

/**
 * A place in a script.
 */
public class ScriptPosition
{
  private final int line;
  private final int column;

  public ScriptPosition(int line, int column)
  {
    this.line = line;
    this.column = column;
  }

  @Override
  public String toString()
  {
    return line + ":" + column;
  }
}
