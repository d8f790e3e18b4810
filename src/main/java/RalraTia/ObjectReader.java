package RalraTia;

/**
 * Reads lists of values from a structured stream.
 */
public interface ObjectReader
{
  void beginList();
  boolean hasNext();
  Object readValue();
  void endList();
}
