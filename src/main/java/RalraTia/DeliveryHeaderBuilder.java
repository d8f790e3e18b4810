/*
 * Holds delivery-header fields as text values, sets their defaults at construction, and in
 * validate reads them from fixed paths under /DeliveryHeader. Both sender and receiver domains
 * must match DUNS. validateParty moves into a party's PartnerIdentification element, and each
 * descent is paired with a relative climb of equal depth, such as locationID/Value with ../.., so
 * the cursor ends where it started. The string setters go through the inherited assign helper and
 * the transport flag through assignFlag.
 */
package RalraTia;

public class DeliveryHeaderBuilder extends ScriptDocumentBase
{
	private TextValue messageId;
	private TextValue secureTransport;
	private TextValue messageDateTime;
	private TextValue receiverDomain;
	private TextValue receiverId;
	private TextValue receiverLocation;
	private TextValue senderDomain;
	private TextValue senderId;
	private TextValue senderLocation;
	private TextValue trackingId;
	private boolean enabled = true;

	public DeliveryHeaderBuilder(Object procedure)
	{
		super(procedure, "Delivery");
		messageId = new TextValue();
		secureTransport = new TextValue();
		messageDateTime = new TextValue();
		receiverDomain = new TextValue();
		receiverId = new TextValue();
		receiverLocation = new TextValue();
		senderDomain = new TextValue();
		senderId = new TextValue();
		senderLocation = new TextValue();
		trackingId = new TextValue();
		// initialize must run after every TextValue exists, because its setters write into those
		// fields.
		initialize();
	}

	/**
	 * Setter failures are swallowed so the constructor cannot throw; if one setter throws, the
	 * setters after it are skipped.
	 */
	protected void initialize()
	{
		try
		{
			setSecureTransport(true);
			setMessageDateTime("");
			setReceiverDomain("DUNS");
			setReceiverId("");
			setReceiverLocation("");
			setSenderDomain("DUNS");
			setSenderId("");
			setSenderLocation("");
			setTrackingId("");
		}
		catch (ProcessingException ignored)
		{
		}
		finally
		{
			// commitDefaults runs even when a setter threw, so it sees only the values assigned
			// before the failure.
			super.commitDefaults();
		}
	}

	@Override
	protected void validate() throws ProcessingException
	{
		// Reads run in document order: transport flag, timestamp, receiver, sender, then tracking
		// id; the timestamp read is given ../.. to climb back after reaching DateTimeStamp.
		readNode(secureTransport, "/DeliveryHeader/isSecureTransportRequired/AffirmationIndicator", true);
		readNodeAndReturn(messageDateTime, "/DeliveryHeader/messageDateTime/DateTimeStamp", "../..", true);

		validateParty(
			"messageReceiverIdentification",
			receiverDomain, receiverId, receiverLocation);

		// validateParty sets the domain to DUNS when no domain element exists, so this check fails
		// only on an explicit different value.
		if (!receiverDomain.matches("DUNS"))
			throw new ProcessingException(3008,
			"Unknown value for message receiver domain.");

		validateParty(
			"messageSenderIdentification",
			senderDomain, senderId, senderLocation);

		if (!senderDomain.matches("DUNS"))
			throw new ProcessingException(3008,
			"Unknown value for message sender domain.");

		readNode(trackingId, "/DeliveryHeader/messageTrackingID/InstanceIdentifier", true);
	}

	/**
	 * node is relative to the current position, for example messageReceiverIdentification, and is
	 * joined with /PartnerIdentification.
	 */
	private void validateParty(String node,
		TextValue domain, TextValue id, TextValue location)
	throws ProcessingException
	{
		moveTo(node + "/PartnerIdentification", true);
		// The domain element is optional: when moveTo with false reports it absent, the field is
		// set to DUNS instead of keeping an earlier value.
		if (moveTo("domain", false))
			readNodeAndReturn(domain, "FreeFormText", "../..", true);
		else domain.set("DUNS");
		readNodeAndReturn(id, "GlobalBusinessIdentifier", "..", true);
		// locationID/Value is optional; when present its text is copied directly and the cursor
		// climbs the two levels back.
		if (moveTo("locationID/Value", false))
		{
			location.set(currentText());
			moveTo("../..", true);
		}
		// Climbs out of PartnerIdentification and the party element, undoing the two-level descent
		// at the start.
		moveTo("../..", true);
	}

	public String getSecureTransport() { return secureTransport.get(); }
	public String getMessageDateTime() { return messageDateTime.get(); }
	public String getReceiverDomain() { return receiverDomain.get(); }
	public String getReceiverId() { return receiverId.get(); }
	public String getReceiverLocation() { return receiverLocation.get(); }
	public String getSenderDomain() { return senderDomain.get(); }
	public String getSenderId() { return senderId.get(); }
	public String getSenderLocation() { return senderLocation.get(); }
	public String getTrackingId() { return trackingId.get(); }

	public void setMessageId(String value)
	{
		assign(messageId, value);
	}

	public void setEnabled(boolean value)
	{
		enabled = value;
	}

	public void setMessageDateTime(String value) throws ProcessingException
	{
		assign(messageDateTime, value);
	}

	public void setReceiverId(String value) throws ProcessingException
	{
		assign(receiverId, value);
	}

	public void setReceiverDomain(String value) throws ProcessingException
	{
		assign(receiverDomain, value);
	}

	public void setReceiverLocation(String value) throws ProcessingException
	{
		assign(receiverLocation, value);
	}

	public void setSenderId(String value) throws ProcessingException
	{
		assign(senderId, value);
	}

	public void setSenderDomain(String value) throws ProcessingException
	{
		assign(senderDomain, value);
	}

	public void setSenderLocation(String value) throws ProcessingException
	{
		assign(senderLocation, value);
	}

	public void setTrackingId(String value) throws ProcessingException
	{
		assign(trackingId, value);
	}

	/**
	 * Unlike the string setters this uses assignFlag, and getSecureTransport returns the stored
	 * value as text.
	 */
	public void setSecureTransport(boolean value) throws ProcessingException
	{
		assignFlag(secureTransport, value);
	}
}
