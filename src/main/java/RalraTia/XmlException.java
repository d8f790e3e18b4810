package RalraTia;

/**
 * Raised when an item cannot be written as XML.
 */
public class XmlException extends Exception
{
}
