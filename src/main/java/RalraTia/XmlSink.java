package RalraTia;

/**
 * Receives XML as it is written.
 */
public interface XmlSink
{
}
