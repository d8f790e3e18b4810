/*
 * Script error raised when rsb:break appears outside an enum or call, carrying the break's
 * position.
 */
package RalraTia;

public class BreakOutsideException extends ScriptError
{
  public BreakOutsideException(ScriptPosition breakPos)
  {
    super("rsb:break", "rsb:break can only be used within a enum or call", 
      breakPos);
  }
}
