package RalraTia;

/**
 * Writes lists of values to a structured stream.
 */
public interface ObjectWriter
{
  void beginList();
  void writeValue(Object value);
  void endList();
}
