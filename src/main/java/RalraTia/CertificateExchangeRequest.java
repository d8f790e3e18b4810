/*
 * Produces the XML text of an EDIINT certificate exchange request or response. Both builders write
 * the same header, which holds the request ID, the trading partner name and the origination time.
 * After that, each item in the vector contributes its request or response form, depending on the
 * strict flag. The request ID and the timestamp are created on first use and then kept. Because of
 * that, a request and a response built from the same object carry the same ID and time.
 */
package RalraTia;

import java.util.Vector;

class CertificateExchangeRequest {

	private TextValue requestId = new TextValue();
	private TextValue partnerName = new TextValue();
	private TextValue timestamp = new TextValue();
	private boolean strict = true;

	/**
	 * Raw Vector; the builders cast every element to XmlItem, so anything else added through
	 * getItems causes a ClassCastException at build time.
	 */
	private Vector items = new Vector();

	public CertificateExchangeRequest() {
	}

	public String getRequestId() {
		// Generates an ID only while none is stored, so repeated calls return the same value.
		if (this.requestId.length() == 0) this.requestId.set(CertificateExchangeRequest.generateId());
		return this.requestId.get();
	}

	public void setPartnerName(String name) { this.partnerName.set(name); }

	public Vector getItems() { return this.items; }

	public boolean isStrict() { return this.strict; }

	public void setStrict(boolean value) { this.strict = value; }

	public String buildRequestXml() throws XmlException {
	    StringBuffer buf = new StringBuffer();

	    buf.append("<?xml version=\"1.0\" standalone=\"yes\"?>\r\n");
	    buf.append("<EDIINTCertificateExchangeRequest\r\n");
	    buf.append("   xmlns=\"urn:ietf:params:xml:ns:ediintcertificateexchange\"\r\n");
	    buf.append("   xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"\r\n");
	    buf.append("   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n");
	    buf.append("   requestId=\"" + this.getRequestId() + "\">\r\n");
	    buf.append("  <TradingPartnerInfo>\r\n");
	    buf.append("    <Name qualifier=\"AS2\">" + this.partnerName.get() + "</Name>\r\n");
	    buf.append("    <MessageOriginated>\r\n");
	    buf.append("      " + this.getTimestamp() + "\r\n");
	    buf.append("    </MessageOriginated>\r\n");
	    buf.append("  </TradingPartnerInfo>\r\n");

	    // Each item renders itself, and strict is passed through to toRequestXml so the item
	    // decides how strictly to format.
	    for (int i = 0; i < this.items.size(); i++)
	      buf.append(((XmlItem)this.items.get(i)).toRequestXml(this.strict));

	    buf.append("</EDIINTCertificateExchangeRequest>");

	    return buf.toString();
	}

	public String buildResponseXml() throws XmlException {
	    StringBuffer buf = new StringBuffer();

	    buf.append("<?xml version=\"1.0\"?>\r\n");
	    buf.append("<EDIINTCertificateExchangeResponse\r\n");
	    buf.append("   xmlns=\"urn:ietf:params:xml:ns:ediintcertificateexchange\"\r\n");
	    buf.append("   xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"\r\n");
	    buf.append("   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n");
	    buf.append("   requestId=\"" + this.getRequestId() + "\">\r\n");
	    buf.append("  <TradingPartnerInfo>\r\n");
	    buf.append("    <Name qualifier=\"AS2\">" + this.partnerName.get() + "</Name>\r\n");
	    buf.append("    <MessageOriginated>\r\n");
	    buf.append("      " + this.getTimestamp() + "\r\n");
	    buf.append("    </MessageOriginated>\r\n");
	    buf.append("  </TradingPartnerInfo>\r\n");

	    for (int i = 0; i < this.items.size(); i++)
	      buf.append(((XmlItem)this.items.get(i)).toResponseXml(this.strict));

	    buf.append("</EDIINTCertificateExchangeResponse>\r\n");

	    return buf.toString();
	}

	/**
	 * Formats the current time as local date-time without zone, then appends the offset from
	 * TimestampFormat. The result is cached, so every later call returns the first value.
	 */
	private String getTimestamp() {
	    if (this.timestamp.length() == 0) {
	      TimestampFormat tf = new TimestampFormat();
	      String format = "yyyy-MM-dd'T'HH:mm:ss";
	      String formatted = tf.format(format) + tf.offset();

	      this.timestamp.set(formatted);
	      return this.timestamp.get();
	    }

	    return this.timestamp.get();
	}

	public static String generateId() { return IdGenerator.next(); }

}
