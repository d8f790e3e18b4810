/*
 * Covers the XML-facing pieces: the delivery header builder's reading, validation and handling of
 * DOCTYPE declarations, and a cursor that walks JSON as XML under a /json root. It also covers the
 * certificate exchange request and response texts, a composite node tree with its handlers, and a
 * record list round trip through reader and writer callbacks. Small checks follow on an exception
 * message, little-endian binary reading and a protocol error's text.
 */
package RalraTia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.*;
import org.junit.jupiter.api.Test;

class XmlDocumentsTest
{
	/**
	 * The caller chooses the receiver domain and the inner XML of the sender's
	 * PartnerIdentification; every other field is fixed.
	 */
	static String header(String receiverDomain, String senderId)
	{
		return "<DeliveryHeader><isSecureTransportRequired><AffirmationIndicator>No</AffirmationIndicator></isSecureTransportRequired>"
			+ "<messageDateTime><DateTimeStamp>20240501T153000.000Z</DateTimeStamp></messageDateTime>"
			+ "<messageReceiverIdentification><PartnerIdentification><domain><FreeFormText>" + receiverDomain + "</FreeFormText></domain>"
			+ "<GlobalBusinessIdentifier>123456789</GlobalBusinessIdentifier><locationID><Value>Chicago</Value></locationID></PartnerIdentification></messageReceiverIdentification>"
			+ "<messageSenderIdentification><PartnerIdentification>" + senderId + "</PartnerIdentification></messageSenderIdentification>"
			+ "<messageTrackingID><InstanceIdentifier>TRK-1</InstanceIdentifier></messageTrackingID></DeliveryHeader>";
	}

	@Test
	void deliveryHeaderReadsAndValidates() throws Exception
	{
		DeliveryHeaderBuilder b = new DeliveryHeaderBuilder(null);
		// Before any load, the secure-transport flag reads Yes.
		assertEquals("Yes", b.getSecureTransport());
		b.setSenderDomain("GLN");
		b.setSenderLocation("Boston");
		// Whitespace before the XML declaration is accepted. The sender part carries only an
		// identifier, so the location set beforehand survives, while the sender domain reads DUNS
		// afterwards.
		b.load("\n <?xml version=\"1.0\"?>" + header("DUNS", "<GlobalBusinessIdentifier>987654321</GlobalBusinessIdentifier>"));
		assertEquals(List.of("No", "20240501T153000.000Z", "DUNS", "123456789", "Chicago", "DUNS", "987654321", "Boston", "TRK-1"),
			List.of(b.getSecureTransport(), b.getMessageDateTime(), b.getReceiverDomain(), b.getReceiverId(), b.getReceiverLocation(),
				b.getSenderDomain(), b.getSenderId(), b.getSenderLocation(), b.getTrackingId()));
	}

	@Test
	void deliveryHeaderWithDoctypeLoadsNoDtdNorEntity() throws Exception
	{
		DeliveryHeaderBuilder b = new DeliveryHeaderBuilder(null);
		String doctype = "<!DOCTYPE DeliveryHeader SYSTEM \"DeliveryHeaderPartyRoutingAndMessageTracking_MS_V02_00.dtd\"";
		b.load(doctype + ">" + header("DUNS", "<GlobalBusinessIdentifier>987654321</GlobalBusinessIdentifier>"));
		assertEquals(List.of("123456789", "987654321", "TRK-1"), List.of(b.getReceiverId(), b.getSenderId(), b.getTrackingId()));
		// The internal subset declares external entities, and the test expects &e;1 to read as 1:
		// the entity adds no text and the load still succeeds.
		b.load(doctype + " [<!ENTITY e SYSTEM \"e.xml\"><!ENTITY % p SYSTEM \"p.dtd\">%p;]>" + header("DUNS", "<GlobalBusinessIdentifier>&e;1</GlobalBusinessIdentifier>"));
		assertEquals("1", b.getSenderId());
	}

	@Test
	void deliveryHeaderErrors()
	{
		DeliveryHeaderBuilder b = new DeliveryHeaderBuilder(null);
		ProcessingException e = assertThrows(ProcessingException.class, () -> b.load(header("GLN", "")));
		// GLN as receiver domain is refused with code 3008, while DUNS passes in the other tests.
		assertEquals(3008, e.getCode());
		assertEquals("Unknown value for message receiver domain.", e.getMessage());
		e = assertThrows(ProcessingException.class, () -> b.load(header("DUNS",
			"<domain><FreeFormText>GLN</FreeFormText></domain><GlobalBusinessIdentifier>1</GlobalBusinessIdentifier>")));
		assertEquals("Unknown value for message sender domain.", e.getMessage());
		e = assertThrows(ProcessingException.class, () -> b.load(header("DUNS", "")));
		// An empty sender part is refused with a message naming the element it lacks.
		assertTrue(e.getMessage().contains("GlobalBusinessIdentifier"), e.getMessage());
	}

	static XmlCursorNavigator navigator(String json)
	{
		// An empty anonymous subclass, with null for both constructor arguments, is enough to
		// reach the shared navigation.
		XmlCursorNavigator n = new XmlCursorNavigator(null, null) {};
		TextValue t = new TextValue();
		t.set(json);
		n.applyJson(t);
		return n;
	}

	static String get(XmlCursorNavigator n, String name, int index) throws ProcessingException
	{
		return n.getProperty(new PropertyRef(name, index, null));
	}

	@Test
	void cursorNavigatesJson() throws Exception
	{
		XmlCursorNavigator keys = navigator("{\"first name\":1,\"2x\":2,\"\":3}");
		// Child names are made XML-safe: a space becomes _, a leading digit gets a _ prefix, and
		// an empty key becomes _.
		assertEquals(List.of("first_name", "_2x", "_"), List.of(get(keys, "XChildName", 0), get(keys, "XChildName", 1), get(keys, "XChildName", 2)));
		XmlCursorNavigator n = navigator("{\"a\":{\"b\":\"1\",\"c\":2},\"items\":[{\"name\":\"x\"},{\"name\":null}]}");
		assertEquals("/json", get(n, "XPath", -1));
		// The root has two children, a and items.
		assertEquals("2", get(n, "XChildCount", -1));
		assertEquals("items", get(n, "XChildName", 1));
		// Reading xpath with a value moves the cursor there, as the next asserts show.
		n.getProperty(new PropertyRef("xpath", -1, "/json/a/c"));
		assertEquals(List.of("2", "c", "/json/a"), List.of(get(n, "XText", -1), get(n, "XElement", -1), get(n, "XParent", -1)));
		n.setXPath("/json/a");
		// XChildXText 0 is the text of the first child, b.
		assertEquals("1", get(n, "XChildXText", 0));
		// XSubTree gives the element as XML, with its children in JSON order.
		assertEquals("<a><b>1</b><c>2</c></a>", get(n, "XSubTree", -1));
		n.setIndexedPath("/json/items", 2, "/name");
		// Array elements appear as item elements numbered from 1; index 2 is the second object,
		// whose name is null.
		assertEquals("/json/items/item[2]/name", get(n, "XPath", -1));
		assertTrue(n.isNullText());
	}

	@Test
	void cursorMissingNodes() throws Exception
	{
		XmlCursorNavigator n = navigator("{\"a\":\"1\",\"b\":null}");
		TextValue t = new TextValue();
		// A failed findPath leaves the cursor at /json.
		assertFalse(n.findPath("missing", t));
		assertEquals("/json", n.getXPath());
		// A key whose value is null is not entered either.
		assertFalse(n.findPathInto("b", true, t));
		assertEquals("/json", n.getXPath());
		assertTrue(n.findPath("a", t));
		assertEquals("1", t.get());
		// A child index past the end gives an empty name, not an error.
		assertEquals("", get(n, "XChildName", 5));
		n.setXPath("/json/missing");
		// Setting a path that does not exist is allowed; its text is null and it has no children.
		assertNull(n.getText());
		assertEquals("0", get(n, "XChildCount", -1));
		// An unknown property name throws.
		assertThrows(ProcessingException.class, () -> get(n, "NoSuch", -1));
	}

	@Test
	void certificateExchangeXml() throws Exception
	{
		CertificateExchangeRequest r = new CertificateExchangeRequest();
		r.setPartnerName("ACME");
		r.getItems().add(new XmlItem()
		{
			public String toRequestXml(boolean strict) { return "<Req/>"; }
			public String toResponseXml(boolean strict) { return "<Resp/>"; }
		});
		TimeZone zone = TimeZone.getDefault(); // a zone where it is now afternoon, where 'hh' would differ
		// The offset is 14 minus the current UTC hour, so local time reads 14:xx; at 09:30 UTC the
		// zone is +5. The offset stays between +14 and -9, inside ZoneOffset's ±18 hours. A
		// 12-hour pattern would print 02 and parse as a time 12 hours away.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(14 - OffsetDateTime.now(ZoneOffset.UTC).getHour())));
		String req, resp;
		// The default zone is JVM-wide, so it is restored even if building throws.
		try { req = r.buildRequestXml(); resp = r.buildResponseXml(); } finally { TimeZone.setDefault(zone); }
		String id = r.getRequestId();
		for (String xml : List.of(req, resp))
		{
			assertTrue(xml.contains("requestId=\"" + id + "\"") && xml.contains(">ACME</Name>"), xml);
			// (?s) lets .* cross line breaks, so the capture is the timestamp text however the XML
			// is laid out.
			String ts = xml.replaceAll("(?s).*<MessageOriginated>\\s*(\\S+)\\s*</MessageOriginated>.*", "$1");
			// The timestamp must carry an offset, since OffsetDateTime.parse requires one, and lie
			// within a minute of now.
			assertTrue(Duration.between(OffsetDateTime.parse(ts), OffsetDateTime.now()).abs().toMinutes() < 1, ts);
		}
		assertTrue(req.contains("<Req/>") && resp.contains("<Resp/>"));
	}

	static CompositeNode tree(int fields)
	{
		CompositeNode c = new CompositeNode();
		c.setPath("row");
		for (int i = 0; i < fields; i++)
			c.addField(12, 50, 0, i == 0, "f" + i);
		return c;
	}

	@Test
	void compositeNodeTree()
	{
		CompositeNode c = tree(2);
		// Children are named from the parent path with numbers starting at 1.
		assertEquals(List.of("row.1", "row.2"), List.of(c.getChild(0).getPath(), c.getChild(1).getPath()));
		// Two fields of size 50 each give 100.
		assertEquals(100, c.getSize());
		assertTrue(c.isSameAs(tree(2)));
		assertFalse(c.isSameAs(tree(3)));
		// A tree with a different field count, or one of its own children, is not the same.
		assertFalse(c.isSameAs(c.getChild(0)));
		List<String> seen = new ArrayList<>();
		c.addHandler((src, rows, path, type, flags, chunk, packet) -> seen.add(path + rows));
		// The handler records path and row count joined, so "row.1" with 3 rows gives row.13.
		c.dispatch(null, 3, "row.1", 1, 0, 0, null);
		assertEquals(List.of("row.13"), seen);
	}

	@Test
	void recordListRoundTrip()
	{
		// One outer list holding two records, each a list of a string and a number.
		List<Object> tokens = new ArrayList<>(List.of("[", "[", "a", 1, "]", "[", "b", 2, "]", "]"));
		Deque<Object> in = new ArrayDeque<>(tokens);
		ObjectReader reader = new ObjectReader()
		{
			public void beginList() { in.pop(); }
			// hasNext stops at a closing bracket, which endList then consumes.
			public boolean hasNext() { return !"]".equals(in.peek()); }
			public Object readValue() { return in.pop(); }
			public void endList() { in.pop(); }
		};
		List<Object> out = new ArrayList<>();
		ObjectWriter writer = new ObjectWriter()
		{
			public void beginList() { out.add("["); }
			public void writeValue(Object value) { out.add(value); }
			public void endList() { out.add("]"); }
		};
		RecordList list = new RecordList();
		list.read(reader);
		assertEquals(2, list.records.size());
		list.write(writer);
		// Writing gives back exactly the tokens read, brackets included.
		assertEquals(tokens, out);
		RecordList other = new RecordList();
		other.records.add(list.records.get(1));
		other.records.add(list.records.get(0));
		// Equality ignores order: the same two records reversed still compare equal.
		assertEquals(list, other);
		other.records.set(0, new Record());
		assertNotEquals(list, other);
		other.records.set(0, list.records.get(1));
		list.records.set(1, list.records.get(0));
		// Counts matter too: list now holds the first record twice and other holds each record
		// once. They differ even though every record of list occurs in other.
		assertNotEquals(list, other);
	}

	@Test
	void breakOutsideEnumOrCall()
	{
		ScriptPosition pos = new ScriptPosition(4, 2);
		BreakOutsideException e = new BreakOutsideException(pos);
		// The message text is asserted exactly, wording included.
		assertEquals("rsb:break can only be used within a enum or call", e.getMessage());
		assertEquals("rsb:break", e.getName());
		assertSame(pos, e.getPosition());
	}

	@Test
	void binaryReaderLittleEndian() throws Exception
	{
		// Values read low byte first: 1,0,0,0 is the int 1, and the eight bytes starting -2 are
		// the long -2; the last two bytes are h and i.
		ByteArrayInputStream in = new ByteArrayInputStream(new byte[] { 1, 0, 0, 0, -2, -1, -1, -1, -1, -1, -1, -1, 'h', 'i' });
		BinaryReader r = new BinaryReader()
		{
			public int read() { return in.read(); }
			public boolean hasMore() { return in.available() > 0; }
			public int readRange(byte[] b, int start, int count) { return in.read(b, start, count); }
		};
		assertEquals(1, r.readInt());
		assertEquals(-2L, r.readLong());
		assertEquals("hi", r.readString(2, StandardCharsets.UTF_8));
		assertFalse(r.hasMore());
		// The static helpers take their bytes in the same little-endian order.
		assertEquals(1.0f, BinaryReader.bytesToFloat(new byte[] { 0, 0, (byte)0x80, 0x3F }));
		assertEquals(1.0, BinaryReader.bytesToDouble(new byte[] { 0, 0, 0, 0, 0, 0, (byte)0xF0, 0x3F }));
	}

	@Test
	void mysqlProtocolError()
	{
		MysqlProtocolException e = new MysqlProtocolException(1045, "Access denied");
		// toString puts the code in brackets before a fixed prefix and the message.
		assertEquals("[1045] MySQL protocol error: Access denied", e.toString());
	}
}
