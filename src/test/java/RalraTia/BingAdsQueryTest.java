/*
 * Runs the query engine against a stub service process: startStub launches it once for the whole
 * class and stopStub ends it, so every stub-backed test shares that one process. Queries go either
 * through QueryPlanner in this JVM (run and error) or through a child JVM running Main (main),
 * whose host names resolve through a hosts file and whose TLS trust comes from
 * target/stub/truststore.p12. The remaining tests exercise single parts directly: the request XML
 * builder, repeated parameter keys, the streaming XML response parser, the zipped CSV report
 * handler, scope and SQL parsing, and view registration.
 */
package RalraTia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Bing Ads jobs, run as Main runs them, against the stand-in (stubs/BingAdsStub.java). */
class BingAdsQueryTest {

	/**
	 * Connection strings are semicolon-separated Name=Value pairs. AUTH holds the three
	 * credentials most tests need, and A222 adds an account for queries that need one.
	 */
	static final String AUTH = "OAuthAccessToken=t;DeveloperToken=d;CustomerId=111", A222 = AUTH + ";AccountId=222";
	/**
	 * Child processes run on the same Java installation as the test JVM.
	 */
	static final String JAVA = System.getProperty("java.home") + "/bin/java";
	static Process stub;

	@BeforeAll
	static void startStub() throws Exception {
		// The java launcher runs the stub straight from its source file, with a path relative to
		// the working directory, so tests must start from the project root. Merging stderr into
		// stdout lets one reader see everything the stub prints.
		stub = new ProcessBuilder(JAVA, "stubs/BingAdsStub.java").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream()));
		// This blocks until the ready line appears, so no test connects too early. If the stub
		// ends first, readLine gives null and the contains call throws, which fails setup instead
		// of waiting forever.
		for (String line = out.readLine(); !line.contains("BingAdsStub ready"); line = out.readLine())
			;
	}

	@AfterAll
	static void stopStub() throws Exception {
		// destroy is followed by waitFor so the stub has really exited before the class is done.
		stub.destroy();
		stub.waitFor();
	}

	/** What Main does: the header line, then one line per row (here joined by commas). */
	static List<String> run(String connection, String sql) throws QueryException {
		QueryPlanner planner = new QueryPlanner(connection);
		List<String[]> rows = planner.execute(sql);
		List<String> lines = new ArrayList<String>();
		lines.add(String.join(",", planner.getColumnNames()));
		for (String[] row : rows)
			lines.add(String.join(",", Arrays.stream(row).map(v -> Strings.valueOr(v, "")).toArray(String[]::new)));
		return lines;
	}

	static String error(String connection, String sql) {
		// This fails the test if the query returns normally or throws any other exception type.
		return assertThrows(QueryException.class, () -> run(connection, sql)).getMessage();
	}

	/** Main's exit code and output, with the API host names resolved through the hosts file given. */
	static String main(String hosts, String connection, String sql) throws Exception {
		// jdk.net.hosts.file makes the child resolve host names only through the given file. The
		// test JVM's class path lets the child find Main and its libraries, and the connection and
		// SQL go in as two separate arguments.
		Process main = new ProcessBuilder(JAVA, "-Djdk.net.hosts.file=" + hosts,
				"-Djavax.net.ssl.trustStore=target/stub/truststore.p12", "-Djavax.net.ssl.trustStorePassword=changeit",
				"-cp", System.getProperty("java.class.path"), "RalraTia.Main", connection, sql)
				.redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe. The result
		// is the exit code, a newline, then the output, e.g. "0\nId\n1001...".
		String out = new String(main.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return main.waitFor() + "\n" + out;
	}

	@Test
	void mainPrintsTheCampaignsOfTheAccount(@TempDir Path dir) throws Exception {
		assertEquals("0\nId\tName\n1001\tSpring Sale\n1002\tBrand Terms\n1003\tShopping Feed\n",
				main("stubs/hosts", AUTH + ";AccountId=222", "SELECT Id, Name FROM Campaigns"));
		// with UseSandbox every call, the account lookup too, goes to the sandbox hosts
		Path sandbox = Files.writeString(dir.resolve("hosts"), "127.0.0.1 clientcenter.api.sandbox.bingads.microsoft.com campaign.api.sandbox.bingads.microsoft.com\n");
		assertEquals("0\nId\n1001\n1002\n1003\n", main(sandbox.toString(), AUTH + ";UseSandbox=true", "SELECT Id FROM Campaigns"));
	}

	@Test
	void adGroupsOfACampaignAndRequiredColumns() throws Exception {
		// Dates are compared as exact text, unpadded as in 2024-3-1.
		assertEquals(List.of("Id,Name,CampaignId,StartDate", "2001,Shoes,1001,2024-3-1", "2002,Boots,1001,2024-3-15"),
				run(A222, "SELECT Id, Name, CampaignId, StartDate FROM AdGroups WHERE CampaignId = 1001"));
		assertEquals("A value for the following column/columns [Keyword] is required to retrieve data from the [KeywordEstimatedBid] table",
				error(A222, "SELECT Keyword FROM KeywordEstimatedBid"));
	}

	@Test
	void relationsRunTheQueryPerParentRow() throws Exception {
		// No CampaignId filter is given, so the rows come back grouped by campaign 1001, 1002,
		// 1003 in turn; Keywords below likewise come back grouped by ad group.
		assertEquals(List.of("Id,Name,CampaignId", "2001,Shoes,1001", "2002,Boots,1001", "2003,Brand Exact,1002", "2004,All Products,1003"),
				run(A222, "SELECT Id, Name, CampaignId FROM AdGroups"));
		assertEquals(List.of("Id,Text,AdGroupId", "4001,running shoes,2001", "4002,trail shoes,2001", "4003,winter boots,2002", "4004,acme,2003"),
				run(A222, "SELECT Id, Text, AdGroupId FROM Keywords"));
		// a query that filters the parent column runs once: campaign 1004 is not one of account 222's
		assertEquals(List.of("Id", "2005"), run(A222, "SELECT Id FROM AdGroups WHERE CampaignId = 1004"));
	}

	@Test
	void parentQueryTakesTheRelationCondition() throws Exception {
		assertEquals(List.of("Id,Name,CampaignId", "6001,Summer Assets,1005"), run(AUTH + ";AccountId=223", "SELECT Id, Name, CampaignId FROM AssetGroups"));
		// When the account has none, only the header line remains.
		assertEquals(List.of("Id"), run(A222, "SELECT Id FROM AssetGroups"));
	}

	@Test
	void valueListsAndAggregatedParentIds() throws Exception {
		// The expected rows follow the order of their Type values, not their Ids.
		assertEquals(List.of("Id,Type", "9001,CalloutAdExtension", "9003,ImageAdExtension", "9002,SitelinkAdExtension"), run(A222, "SELECT Id, Type FROM AdExtensions"));
		// There is no AccountId in the connection, so both account ids come from the IN list, and
		// Type narrows the rows to one kind.
		assertEquals(List.of("Id", "9001", "9004"), run(AUTH, "SELECT Id FROM AdExtensions WHERE AccountId IN (222, 223) AND Type = 'CalloutAdExtension'"));
		assertEquals(List.of("KeywordId,OpportunityType", "4001,FirstPage", "4003,MainLine"), run(A222, "SELECT KeywordId, OpportunityType FROM BidOpportunities"));
	}

	@Test
	void conditionsNoRequestCarriesFilterTheRows() throws Exception {
		assertEquals(List.of("Id", "1003"), run(A222, "SELECT Id FROM Campaigns WHERE Status = 'Paused'"));
		assertEquals(List.of("Name", "Shoes", "Brand Exact"), run(A222, "SELECT Name FROM AdGroups WHERE Name IN ('Shoes', 'Brand Exact')"));
		assertEquals(List.of("CampaignName", "Brand Terms"),
				run(A222, "SELECT CampaignName FROM CampaignPerformanceReport WHERE DatePreset = 'LastMonth' AND CampaignName = 'Brand Terms'"));
	}

	@Test
	void avgAndMinOverTheRows() throws Exception {
		// An AS alias becomes the header, and an unaliased aggregate is headed by its function
		// name.
		assertEquals(List.of("average,MIN", "35,20"), run(A222, "SELECT AVG(DailyBudget) AS average, MIN(DailyBudget) FROM Campaigns"));
		assertEquals(List.of("AVG", "8101"), run(A222, "SELECT AVG(BidStrategyId) FROM Campaigns"));
		// With no matching rows, each aggregate is null, which run prints as an empty value: a
		// single "," line.
		assertEquals(List.of("AVG,MIN", ","), run(A222, "SELECT AVG(DailyBudget), MIN(DailyBudget) FROM Campaigns WHERE Name = 'None'"));
		assertEquals("The SQL statement 'SELECT COUNT(*) FROM Campaigns' is not supported.", error(A222, "SELECT COUNT(*) FROM Campaigns"));
	}

	@Test
	void selectedColumnsMustExist() {
		assertEquals("The column [Nme] does not exist.", error(A222, "SELECT Id, Nme FROM Campaigns"));
		assertEquals("The column [CampaignNme] does not exist.", error(A222, "SELECT CampaignNme FROM CampaignPerformanceReport"));
	}

	@Test
	void reportGoesThroughSubmitPollAndDownload() throws Exception {
		// The third row has no QualityScore, so its line ends in a comma.
		assertEquals(List.of("CampaignName,Impressions,Ctr,QualityScore", "Spring Sale,10635,2.85,4", "Brand Terms,10545,3.86,5", "Shopping Feed,10755,4.87,"),
				run(AUTH + ";AccountId=222", "SELECT CampaignName, Impressions, Ctr, QualityScore FROM CampaignPerformanceReport WHERE DatePreset = 'LastMonth'"));
	}

	@Test
	void dailyReportGivesItsDates() throws Exception {
		// The Daily column gives one row per day from StartDate to EndDate, so two days give two
		// rows.
		assertEquals(List.of("Daily,Impressions", "2025-03-01,265", "2025-03-02,276"),
				run(AUTH + ";ReportScopes=Campaigns=1001:222", "SELECT Daily, Impressions FROM CampaignPerformanceReport WHERE StartDate = '2025-03-01' AND EndDate = '2025-03-02'"));
	}

	@Test
	void reportScopesAndTheirRefusals() throws Exception {
		assertEquals(List.of("CampaignName", "Brand Terms"), run(AUTH + ";ReportScopes=Campaigns=1002:222", "SELECT CampaignName FROM CampaignPerformanceReport"));
		// A scope value lists its ids joined by ':', three for AdGroups and two for Campaigns. A
		// view refuses scope types it does not support.
		assertEquals("CampaignPerformanceReport view doesn't support the AdGroups report scope(s).",
				error(AUTH + ";ReportScopes=AdGroups=2001:1001:222", "SELECT CampaignName FROM CampaignPerformanceReport"));
		// A scope with no "=ids" part fails to parse.
		assertEquals("Couldn't parse ReportScopes connection property. Make sure it is formatted as explained in its documentation.",
				error(AUTH + ";ReportScopes=Campaigns", "SELECT CampaignName FROM CampaignPerformanceReport"));
		assertEquals("You cannot select multiple aggregations.", error(AUTH, "SELECT Daily, Weekly FROM CampaignPerformanceReport"));
	}

	@Test
	void accountsComeFromGetAccountsInfo() throws Exception {
		// Without an AccountId, rows cover every account in the order the accounts are listed,
		// each tagged with its account name.
		assertEquals(List.of("AccountName,CampaignName", "Main Account,Spring Sale", "Main Account,Brand Terms", "Main Account,Shopping Feed",
				"Second Account,Summer Launch", "Second Account,PMax Test"), run(AUTH, "SELECT AccountName, CampaignName FROM CampaignPerformanceReport"));
		assertEquals("1001,222", run(AUTH, "SELECT Id, AccountId FROM Campaigns").get(1));
	}

	@Test
	void viewsAreRegistered() throws Exception {
		List<String[]> views = ReportRegistry.getBingAds().getViews();
		// views.get(50) is an array whose elements 1 to 4 are searched by ParamUtils.lookupPair
		// for the "description" entry.
		assertEquals(52, views.size());
		assertEquals("Query the available Tags in Bing Ads.", ParamUtils.lookupPair(Arrays.asList(views.get(50)).subList(1, 5), "description"));
		assertTrue(ReportRegistry.isRegistered("bingads"));
		assertFalse(ReportRegistry.isRegistered("Other"));
	}

	@Test
	void errorsTheCodeChecks() {
		assertEquals("'OAuthAccessToken' is a required connection property. Set 'InitiateOAuth' to 'GETANDREFRESH' to obtain a token.",
				error("AccountId=222", "SELECT Id FROM Campaigns"));
		assertEquals("DeveloperToken and CustomerId connection properties are required for this operation.",
				error("OAuthAccessToken=t;AccountId=222", "SELECT Id FROM Campaigns"));
		assertEquals("The SQL statement 'UPDATE Campaigns SET Name = 1' is not supported.", error(AUTH, "UPDATE Campaigns SET Name = 1"));
		// Giving CustomerId alone yields an authentication error that carries the code
		// InvalidCredentials, not the missing-token message of the first case.
		assertEquals("Authentication failed. Either supplied credentials are invalid or the account is inactive. (InvalidCredentials)",
				error("CustomerId=111", "SELECT Id FROM Campaigns"));
	}

	@Test
	void requestXml() {
		XmlRequestBuilder xml = new XmlRequestBuilder(null);
		xml.setAttribute("xmlns:v13", "ns");
		xml.addElement("v13:AuthenticationToken", "a<b");
		xml.setElement("R/Columns/C", "x");
		xml.setElement("R/Columns/C[2]", "z");
		xml.setElement("R/Columns/C[1]", "y");
		xml.setElement("R/Time@i:nil", "false");
		// The expected XML has three C elements, so plain C addresses the first, C[1] the second
		// and C[2] the third. This last write replaces x with w, giving w, y, z. "@i:nil" sets an
		// attribute on Time and leaves it empty, and "<" in header text is escaped.
		xml.setElement("R/Columns/C", "w");
		assertEquals("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v13=\"ns\"><s:Header>"
				+ "<v13:AuthenticationToken>a&lt;b</v13:AuthenticationToken></s:Header><s:Body><R><Columns><C>w</C><C>y</C><C>z</C>"
				+ "</Columns><Time i:nil=\"false\"></Time></R></s:Body></s:Envelope>", xml.build());
	}

	@Test
	void repeatedKeys() {
		QueryParameters params = new QueryParameters();
		params.put("other:internalname#", "/a/Id");
		params.put("OTHER:InternalName#", "Id");
		params.put("requesttype", "POST");
		params.put("requestType", "GET");
		// Keys are compared without regard to case. Keys ending in '#' keep every value, counted
		// under the name without '#', and getItem index 1 is the second value put. A plain key
		// keeps only its last value.
		assertEquals(2, params.getCount("other:internalname"));
		assertEquals("Id", params.getItem("other:internalname", 1));
		assertEquals(1, params.getCount("REQUESTTYPE"));
		assertEquals("GET", params.get("requesttype"));
	}

	@Test
	void responseIsReadOnceAsItsPartsArrive() throws Exception {
		byte[] xml = "<s:Envelope xmlns:s=\"x\"><s:Body><R><C><Id>1</Id><Name>\u00e9</Name></C><C><Id>2</Id></C></R></s:Body></s:Envelope>".getBytes(StandardCharsets.UTF_8);
		int inChar = 55, afterRow = 67; // inside the two bytes of the accented letter, after the first row
		// Each pass gets a fresh QueryParameters and parser, and rows collect in params.emitted.
		for (ParseMode mode : new ParseMode[] { ParseMode.INCREMENTAL, null }) {
			QueryParameters params = new QueryParameters();
			XmlResponseParser parser = new XmlResponseParser(params);
			parser.setMode(mode);
			parser.setCallback(new RowCallback(params));
			parser.setRepeatElements(new ArrayList<String>(List.of("/s:Envelope/s:Body/R/C")));
			parser.feed(Arrays.copyOfRange(xml, 0, inChar));
			parser.feed(Arrays.copyOfRange(xml, inChar, afterRow));
			// Incremental mode reads the bytes as they come and hands on the first row once its
			// closing tag has arrived. With a null mode everything is buffered until finish.
			assertEquals(mode == null ? 0 : 1, params.emitted.size());
			parser.feed(Arrays.copyOfRange(xml, afterRow, xml.length));
			parser.finish();
			assertEquals(2, params.emitted.size());
			// Repeat-path prefixes match by local name, and fields take their leaf element names
			// because auto columns are on by default. The é split across two feeds must come out
			// whole.
			assertEquals(List.of("\u00e9", "2"), List.of(params.emitted.get(0).getValue("Name"), params.emitted.get(1).getValue("Id")));
		}
	}

	@Test
	void csvWithPercentDashAndDates(@TempDir Path dir) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("r.csv"));
			// The CSV begins with a byte order mark and mixes CRLF and LF line ends. It uses
			// doubled quotes inside a quoted field, "--" for a value that must read as null, and
			// an empty Name in the second row.
			out.write("\ufeff\"TimePeriod\",\"QualityScore\",\"Name\"\r\n\"2025-03-01\",\"--\",\"a \"\"b\"\", c\"\n\"2025-03-02\",\"7\",\"\"\r\n".getBytes(StandardCharsets.UTF_8));
		}
		Path file = Files.write(dir.resolve("r.zip"), zip.toByteArray());
		QueryParameters params = new QueryParameters();
		params.put("download", "true");
		params.put("__httptestfile", file.toString());
		new ReportResponseHandler(new ConnectorContext("")).execute(params);
		assertEquals(2, params.emitted.size());
		// The lower-case lookup finds TimePeriod, so the header is matched without regard to case
		// and without the byte order mark.
		assertEquals("2025-03-01", params.emitted.get(0).getValue("timeperiod"));
		assertNull(params.emitted.get(0).getValue("QualityScore"));
		assertEquals("a \"b\", c", params.emitted.get(0).getValue("Name"));
		assertEquals("7", params.emitted.get(1).getValue("QualityScore"));
	}

	@Test
	void scopeParsing() throws Exception {
		// With ';' as the delimiter, the empty entry between ";;" is skipped, and the space after
		// the comma in "1, 2" is dropped from the values.
		ScopeParser parser = new ScopeParser("Accounts=1, 2;;Campaigns=10:1");
		parser.setDelimiter(';');
		ScopeEntry entry = parser.next();
		assertEquals("Accounts 1,2", entry.type + " " + entry.values);
		assertEquals("Campaigns 10:1", parser.next().type + " 10:1");
		assertNull(parser.next());
		// An entry with no '=' part throws QueryException on next.
		assertThrows(QueryException.class, () -> new ScopeParser("Accounts").next());
	}

	@Test
	void sqlParsing() throws Exception {
		// The statement mixes a block comment, a trailing line comment, a bracketed name
		// containing a space, a doubled quote inside a literal and a negative number.
		Query query = Query.parse("select Id, COUNT(*) AS n /* c */ FROM [Ad Groups] WHERE Type IN ('a', 'b''c') AND Id = -5 -- end");
		assertEquals("Ad Groups", query.getQuery().getTableName());
		assertTrue(query.getQuery().getItems().get(1) instanceof FunctionCall);
		// FilterUtil.getValue matches the column without regard to case and joins IN values with
		// commas.
		assertEquals("a,b'c", FilterUtil.getValue(query.getQuery().getWhere(), "type"));
		assertEquals("-5", FilterUtil.getValue(query.getQuery().getWhere(), "ID"));
		// Only AND joins conditions, so OR is reported as an unexpected token.
		assertEquals("Unexpected token encountered: [OR].", assertThrows(QueryException.class, () -> Query.parse("SELECT a FROM t WHERE a = 1 OR b = 2")).getMessage());
		assertEquals(StatementType.OTHER, Query.parse("DROP TABLE t").getType());
	}
}
