package RalraTia;

/**
 * One certificate-exchange entry as XML.
 */
public interface XmlItem
{
	/**
	 * Each form throws XmlException when the entry cannot be written as XML.
	 */
	String toRequestXml(boolean strict) throws XmlException;
	String toResponseXml(boolean strict) throws XmlException;
}
