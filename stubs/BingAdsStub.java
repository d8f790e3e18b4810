// Stand-in for the Bing Ads web service (SOAP over HTTPS), for running and testing the program; not part of the product.
// Start from the project root: java stubs/BingAdsStub.java   (the JVM under test then needs
// -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/stub/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit)
// It answers GetAccountsInfo, the entity Get... actions of tables.tsv, SubmitGenerateReport, PollGenerateReport and the
// report download, from the small in-memory data set below, filtered by what the request asks for.

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.time.temporal.TemporalAdjusters;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.*;
import javax.net.ssl.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class BingAdsStub {
	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/", API = "https://bingads.microsoft.com/";
	static final char[] PASSWORD = "changeit".toCharArray();
	static final Path DIR = Path.of("target", "stub");

	// ---- the data set: customer 111, accounts 222 and 223. Fields named @... are scope only
	// (filtered on, never sent); +... are sent only when ReturnAdditionalFields names them ----
	static final List<Map<String, String>> ACCOUNTS = List.of(
		rec("Id", "222", "Name", "Main Account", "Number", "F1000222", "AccountLifeCycleStatus", "Active", "@CustomerId", "111"),
		rec("Id", "223", "Name", "Second Account", "Number", "F1000223", "AccountLifeCycleStatus", "Active", "@CustomerId", "111"));
	static final List<Map<String, String>> CAMPAIGNS = List.of(
		rec("Id", "1001", "Name", "Spring Sale", "Status", "Active", "CampaignType", "Search", "DailyBudget", "50", "BudgetType", "DailyBudgetStandard", "+BidStrategyId", "8101", "@AccountId", "222"),
		rec("Id", "1002", "Name", "Brand Terms", "Status", "Active", "CampaignType", "Search", "DailyBudget", "20", "BudgetType", "DailyBudgetStandard", "@AccountId", "222"),
		rec("Id", "1003", "Name", "Shopping Feed", "Status", "Paused", "CampaignType", "Shopping", "DailyBudget", "35", "BudgetType", "DailyBudgetAccelerated", "@AccountId", "222"),
		rec("Id", "1004", "Name", "Summer Launch", "Status", "Active", "CampaignType", "Search", "DailyBudget", "40", "BudgetType", "DailyBudgetStandard", "@AccountId", "223"),
		rec("Id", "1005", "Name", "PMax Test", "Status", "Active", "CampaignType", "PerformanceMax", "DailyBudget", "60", "BudgetType", "DailyBudgetStandard", "@AccountId", "223"));
	static final List<Map<String, String>> AD_GROUPS = List.of(
		rec("Id", "2001", "Name", "Shoes", "Status", "Active", "CpcBid/Amount", "0.45", "StartDate", "2024-03-01", "EndDate", "2025-12-31", "@CampaignId", "1001", "@AccountId", "222"),
		rec("Id", "2002", "Name", "Boots", "Status", "Active", "CpcBid/Amount", "0.60", "StartDate", "2024-03-15", "@CampaignId", "1001", "@AccountId", "222"),
		rec("Id", "2003", "Name", "Brand Exact", "Status", "Active", "CpcBid/Amount", "0.30", "StartDate", "2024-01-01", "@CampaignId", "1002", "@AccountId", "222"),
		rec("Id", "2004", "Name", "All Products", "Status", "Paused", "CpcBid/Amount", "0.25", "StartDate", "2024-02-01", "@CampaignId", "1003", "@AccountId", "222"),
		rec("Id", "2005", "Name", "Sandals", "Status", "Active", "CpcBid/Amount", "0.50", "StartDate", "2024-05-01", "@CampaignId", "1004", "@AccountId", "223"));
	static final List<Map<String, String>> ADS = List.of(
		rec("Id", "3001", "Type", "ResponsiveSearch", "Status", "Active", "EditorialStatus", "Active", "FinalUrls/string", "https://shop.example/shoes",
			"Headlines/AssetLink/Asset/Text", "Running Shoes|Free Delivery", "Descriptions/AssetLink/Asset/Text", "Shoes for every run.", "@AdGroupId", "2001", "@AccountId", "222"),
		rec("Id", "3002", "Type", "ResponsiveSearch", "Status", "Active", "EditorialStatus", "Active", "FinalUrls/string", "https://shop.example/boots",
			"Headlines/AssetLink/Asset/Text", "Winter Boots|Warm Feet", "Descriptions/AssetLink/Asset/Text", "Boots that last.", "@AdGroupId", "2002", "@AccountId", "222"),
		rec("Id", "3003", "Type", "ExpandedText", "Status", "Paused", "EditorialStatus", "Active", "FinalUrls/string", "https://shop.example|https://shop.example/brand", "@AdGroupId", "2003", "@AccountId", "222"),
		rec("Id", "3004", "Type", "Product", "Status", "Active", "EditorialStatus", "Active", "@AdGroupId", "2004", "@AccountId", "222"),
		rec("Id", "3005", "Type", "ResponsiveSearch", "Status", "Active", "EditorialStatus", "Active", "FinalUrls/string", "https://shop.example/sandals",
			"Headlines/AssetLink/Asset/Text", "Beach Sandals", "Descriptions/AssetLink/Asset/Text", "Light and cool.", "@AdGroupId", "2005", "@AccountId", "223"));
	static final List<Map<String, String>> KEYWORDS = List.of(
		rec("Id", "4001", "Text", "running shoes", "MatchType", "Broad", "Status", "Active", "Bid/Amount", "0.55", "@AdGroupId", "2001", "@AccountId", "222"),
		rec("Id", "4002", "Text", "trail shoes", "MatchType", "Phrase", "Status", "Active", "Bid/Amount", "0.40", "@AdGroupId", "2001", "@AccountId", "222"),
		rec("Id", "4003", "Text", "winter boots", "MatchType", "Exact", "Status", "Active", "Bid/Amount", "0.70", "@AdGroupId", "2002", "@AccountId", "222"),
		rec("Id", "4004", "Text", "acme", "MatchType", "Exact", "Status", "Active", "Bid/Amount", "0.20", "@AdGroupId", "2003", "@AccountId", "222"),
		rec("Id", "4005", "Text", "beach sandals", "MatchType", "Broad", "Status", "Paused", "Bid/Amount", "0.35", "@AdGroupId", "2005", "@AccountId", "223"));
	static final List<Map<String, String>> BUDGETS = List.of(
		rec("Id", "5001", "Name", "Shared Budget", "Amount", "100", "BudgetType", "DailyBudgetStandard", "@AccountId", "222"),
		rec("Id", "5002", "Name", "Summer Budget", "Amount", "80", "BudgetType", "DailyBudgetStandard", "@AccountId", "223"));
	static final List<Map<String, String>> ASSET_GROUPS = List.of(
		rec("Id", "6001", "Name", "Summer Assets", "Status", "Active", "BusinessName", "Example Shop", "StartDate", "2024-06-01", "EndDate", "2025-08-31", "FinalUrls/string", "https://shop.example/summer",
			"Headlines/AssetLink/Asset/Text", "Summer Deals|New Arrivals", "Descriptions/AssetLink/Asset/Text", "All of summer in one place.", "@CampaignId", "1005", "@AccountId", "223"));
	static final List<Map<String, String>> AUDIENCES = List.of(
		rec("Id", "7001", "Type", "RemarketingList", "Name", "Site Visitors", "MembershipDuration", "30", "@AccountId", "222"),
		rec("Id", "7002", "Type", "CustomerList", "Name", "Shoe Buyers", "MembershipDuration", "90", "@AccountId", "222"),
		rec("Id", "7003", "Type", "RemarketingList", "Name", "Cart Abandoners", "MembershipDuration", "14", "@AccountId", "223"));
	static final List<Map<String, String>> TAGS = List.of(
		rec("Id", "8001", "Name", "Main site tag", "TrackingStatus", "TagActive", "@AccountId", "222"),
		rec("Id", "8002", "Name", "Second site tag", "TrackingStatus", "Unverified", "@AccountId", "223"));
	static final List<Map<String, String>> EXTENSIONS = List.of(
		rec("Id", "9001", "Type", "CalloutAdExtension", "Status", "Active", "Scheduling/StartDate", "2024-01-01", "Scheduling/EndDate", "2025-12-31", "@AccountId", "222"),
		rec("Id", "9002", "Type", "SitelinkAdExtension", "Status", "Active", "@AccountId", "222"),
		rec("Id", "9003", "Type", "ImageAdExtension", "Status", "Active", "Images/AssetLink/Asset/Id", "9901|9902", "@AccountId", "222"),
		rec("Id", "9004", "Type", "CalloutAdExtension", "Status", "Active", "@AccountId", "223"));
	static final List<Map<String, String>> EXCLUSIONS = List.of(
		rec("Id", "9101", "Name", "Site outage", "StartDate", "2024-12-24T00:00:00", "EndDate", "2024-12-26T00:00:00", "@AccountId", "222"));
	static final List<Map<String, String>> SEASONALITY = List.of(
		rec("Id", "9201", "Name", "Black Friday", "AdjustmentPercentage", "30", "StartDate", "2024-11-29T00:00:00", "EndDate", "2024-12-02T00:00:00", "@AccountId", "222"));
	static final List<Map<String, String>> BID_OPPS = List.of(
		rec("AdGroupId", "2001", "CampaignId", "1001", "KeywordId", "4001", "CurrentBid", "0.55", "SuggestedBid", "0.80", "@OpportunityType", "FirstPage", "@AccountId", "222"),
		rec("AdGroupId", "2002", "CampaignId", "1001", "KeywordId", "4003", "CurrentBid", "0.70", "SuggestedBid", "0.95", "@OpportunityType", "MainLine", "@AccountId", "222"));
	static final List<Map<String, String>> BUDGET_OPPS = List.of(
		rec("CampaignId", "1001", "OpportunityKey", "B-1001", "BudgetType", "DailyBudgetStandard", "CurrentBudget", "50", "RecommendedBudget", "75", "@AccountId", "222"),
		rec("CampaignId", "1004", "OpportunityKey", "B-1004", "BudgetType", "DailyBudgetStandard", "CurrentBudget", "40", "RecommendedBudget", "55", "@AccountId", "223"));
	// AdInsight keyword estimates: one record per keyword of the data set
	static final List<Map<String, String>> EST_BIDS = new ArrayList<>(), EST_POSITIONS = new ArrayList<>(), SEARCH_COUNTS = new ArrayList<>(), KEYWORD_KPIS = new ArrayList<>();
	static {
		for (Map<String, String> k : KEYWORDS) {
			String text = k.get("Text"), match = k.get("MatchType");
			long n = Long.parseLong(k.get("Id")) % 100;
			EST_BIDS.add(rec("Keyword", text, "EstimatedBids/EstimatedBidAndTraffic/MatchType", match, "EstimatedBids/EstimatedBidAndTraffic/EstimatedMinBid", "0." + (30 + n),
				"EstimatedBids/EstimatedBidAndTraffic/AverageCPC/Amount", "0." + (40 + n)));
			EST_POSITIONS.add(rec("Keyword", text, "EstimatedPositions/EstimatedPositionAndTraffic/MatchType", match, "EstimatedPositions/EstimatedPositionAndTraffic/EstimatedAdPosition", "1." + n));
			SEARCH_COUNTS.add(rec("Keyword", text, "Device", "Computers", "SearchCounts/HistoricalSearchCountPeriodic/DayMonthAndYear", LocalDate.now().withDayOfMonth(1).minusMonths(1).toString(),
				"SearchCounts/HistoricalSearchCountPeriodic/SearchCount", String.valueOf(1000 * n + 250)));
			KEYWORD_KPIS.add(rec("Keyword", text, "KeywordKPIs/KeywordKPI/MatchType", match, "KeywordKPIs/KeywordKPI/Device", "Computers",
				"KeywordKPIs/KeywordKPI/Impressions", String.valueOf(5000 + 100 * n), "KeywordKPIs/KeywordKPI/Clicks", String.valueOf(120 + 3 * n)));
		}
	}

	// ---- action -> (service, response path: containers/.../record element, records, filters "RequestElement=RecordField") ----
	record Action(String service, String path, List<Map<String, String>> records, String... filters) {}
	static final Map<String, Action> ACTIONS = new HashMap<>();
	static {
		String cm = "CampaignManagement/v13", ai = "AdInsight/v13";
		ACTIONS.put("GetAccountsInfo", new Action("Customer/v13", "GetAccountsInfoResponse/AccountsInfo/AccountInfo", ACCOUNTS, "CustomerId=@CustomerId"));
		ACTIONS.put("GetCampaignsByAccountId", new Action(cm, "GetCampaignsByAccountIdResponse/Campaigns/Campaign", CAMPAIGNS, "AccountId=@AccountId", "CampaignType=CampaignType"));
		ACTIONS.put("GetAdGroupsByCampaignId", new Action(cm, "GetAdGroupsByCampaignIdResponse/AdGroups/AdGroup", AD_GROUPS, "CampaignId=@CampaignId"));
		ACTIONS.put("GetAdsByAdGroupId", new Action(cm, "GetAdsByAdGroupIdResponse/Ads/Ad", ADS, "AdGroupId=@AdGroupId", "AdType=Type"));
		ACTIONS.put("GetKeywordsByAdGroupId", new Action(cm, "GetKeywordsByAdGroupIdResponse/Keywords/Keyword", KEYWORDS, "AdGroupId=@AdGroupId"));
		ACTIONS.put("GetBudgetsByIds", new Action(cm, "GetBudgetsByIdsResponse/Budgets/Budget", BUDGETS, "long=Id", "CustomerAccountId=@AccountId"));
		ACTIONS.put("GetAudiencesByIds", new Action(cm, "GetAudiencesByIdsResponse/Audiences/Audience", AUDIENCES, "long=Id", "Type=Type", "CustomerAccountId=@AccountId"));
		ACTIONS.put("GetUetTagsByIds", new Action(cm, "GetUetTagsByIdsResponse/UetTags/UetTag", TAGS, "long=Id", "CustomerAccountId=@AccountId"));
		ACTIONS.put("GetAdExtensionIdsByAccountId", new Action(cm, "GetAdExtensionIdsByAccountIdResponse/AdExtensionIds/long", EXTENSIONS, "AccountId=@AccountId", "AdExtensionType=Type"));
		ACTIONS.put("GetAdExtensionsByIds", new Action(cm, "GetAdExtensionsByIdsResponse/AdExtensions/AdExtension", EXTENSIONS, "AccountId=@AccountId", "long=Id", "AdExtensionType=Type"));
		ACTIONS.put("GetAssetGroupsByCampaignId", new Action(cm, "GetAssetGroupsByCampaignIdResponse/AssetGroups/AssetGroup", ASSET_GROUPS, "CampaignId=@CampaignId"));
		ACTIONS.put("GetDataExclusionsByAccountId", new Action(cm, "GetDataExclusionsByAccountIdResponse/DataExclusions/DataExclusion", EXCLUSIONS, "AccountId=@AccountId"));
		ACTIONS.put("GetSeasonalityAdjustmentsByAccountId", new Action(cm, "GetSeasonalityAdjustmentsByAccountIdResponse/SeasonalityAdjustments/SeasonalityAdjustment", SEASONALITY, "AccountId=@AccountId"));
		ACTIONS.put("GetBidOpportunities", new Action(ai, "GetBidOpportunitiesResponse/Opportunities/BidOpportunity", BID_OPPS, "AdGroupId=AdGroupId", "CampaignId=CampaignId", "OpportunityType=@OpportunityType", "CustomerAccountId=@AccountId"));
		ACTIONS.put("GetBudgetOpportunities", new Action(ai, "GetBudgetOpportunitiesResponse/Opportunities/BudgetOpportunity", BUDGET_OPPS, "CampaignId=CampaignId", "CustomerAccountId=@AccountId"));
		ACTIONS.put("GetEstimatedBidByKeywords", new Action(ai, "GetEstimatedBidByKeywordsResponse/KeywordEstimatedBids/KeywordEstimatedBid", EST_BIDS, "KeywordText=Keyword"));
		ACTIONS.put("GetEstimatedPositionByKeywords", new Action(ai, "GetEstimatedPositionByKeywordsResponse/KeywordEstimatedPositions/KeywordEstimatedPosition", EST_POSITIONS, "string=Keyword"));
		ACTIONS.put("GetHistoricalSearchCount", new Action(ai, "GetHistoricalSearchCountResponse/KeywordSearchCounts/KeywordSearchCount", SEARCH_COUNTS, "string=Keyword"));
		ACTIONS.put("GetHistoricalKeywordPerformance", new Action(ai, "GetHistoricalKeywordPerformanceResponse/KeywordHistoricalPerformances/KeywordHistoricalPerformance", KEYWORD_KPIS,
			"string=Keyword", "MatchType=KeywordKPIs/KeywordKPI/MatchType"));
	}

	// ---- submitted reports ----
	record Report(String aggregation, List<String> columns, List<Map<String, String>> campaigns, LocalDate from, LocalDate to) {}
	static final Map<String, Report> REPORTS = new ConcurrentHashMap<>();
	static final AtomicLong NEXT_ID = new AtomicLong(30000000001L);
	static final Set<String> QUALITY = Set.of("qualityscore", "expectedctr", "adrelevance", "landingpageexperience",
		"historicalqualityscore", "historicalexpectedctr", "historicaladrelevance", "historicallandingpageexperience");

	public static void main(String[] args) throws Exception {
		Files.createDirectories(DIR);
		Path keys = DIR.resolve("keystore.p12"), trust = DIR.resolve("truststore.p12");
		if (!Files.exists(keys)) {
			StringBuilder san = new StringBuilder("SAN=");
			for (String host : new String[] {"campaign.api", "clientcenter.api", "adinsight.api", "reporting.api"})
				san.append("dns:").append(host).append(".bingads.microsoft.com,dns:").append(host).append(".sandbox.bingads.microsoft.com,");
			Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "bingads",
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.bingads.microsoft.com", "-ext", san.substring(0, san.length() - 1),
				"-storetype", "PKCS12", "-keystore", keys.toString(), "-storepass", "changeit", "-keypass", "changeit")
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keys)) { ks.load(in, PASSWORD); }
		if (!Files.exists(trust)) {
			KeyStore ts = KeyStore.getInstance("PKCS12");
			ts.load(null, null);
			ts.setCertificateEntry("bingads", ks.getCertificate("bingads"));
			try (OutputStream out = Files.newOutputStream(trust)) { ts.store(out, PASSWORD); }
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", BingAdsStub::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("BingAdsStub ready");
		System.out.flush();
	}

	static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath(), id = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/download/")) {
				if (REPORTS.containsKey(id)) send(ex, 200, "application/zip", zip(id + ".csv", csv(REPORTS.get(id))));
				else send(ex, 404, "text/plain", "No such report".getBytes(StandardCharsets.UTF_8));
				return;
			}
			try {
				Document doc = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().parse(ex.getRequestBody());
				Element header = first(doc.getDocumentElement(), "Header"), body = first(doc.getDocumentElement(), "Body");
				// Only the presence of a non-empty AuthenticationToken is checked, so any text
				// passes. The real service rejects tokens it cannot verify and also requires a
				// developer token.
				if (values(header, "AuthenticationToken").isEmpty()) {
					fault(ex, "105", "InvalidCredentials", "Authentication failed. Either supplied credentials are invalid or the account is inactive.");
					return;
				}
				String action = Objects.toString(ex.getRequestHeaders().getFirst("SOAPAction"), "").replace("\"", "").trim();
				if (action.equals("SubmitGenerateReport")) {
					id = String.valueOf(NEXT_ID.getAndIncrement());
					REPORTS.put(id, submit(first(body, "ReportRequest"), header));
					reply(ex, "Reporting/v13", "SubmitGenerateReportResponse", List.of(rec("ReportRequestId", id)), List.of());
				} else if (action.equals("PollGenerateReport")) {
					id = text(body, "ReportRequestId");
					// A known report is answered Success on the first poll. The real service can
					// answer Pending while it builds the report, so a client's waiting loop never
					// runs against this stub.
					reply(ex, "Reporting/v13", "PollGenerateReportResponse/ReportRequestStatus", List.of(REPORTS.containsKey(id)
						? rec("ReportDownloadUrl", "https://" + ex.getRequestHeaders().getFirst("Host").replace(":443", "") + "/download/" + id, "Status", "Success")
						: rec("Status", "Error")), List.of());
				} else if (ACTIONS.containsKey(action)) {
					Action a = ACTIONS.get(action);
					List<Map<String, String>> found = new ArrayList<>();
					for (Map<String, String> r : a.records())
						if (matches(r, a.filters(), header, body)) found.add(r);
					reply(ex, a.service(), a.path(), found, values(body, "ReturnAdditionalFields"));
				} else {
					fault(ex, "0", "ActionNotSupported", "The action '" + action + "' is not supported by this stand-in.");
				}
			} catch (Exception e) {
				fault(ex, "0", "InternalError", String.valueOf(e));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	/** A record matches when, for each filter whose element the body (or else the header) holds, the record's field is one of its values. */
	static boolean matches(Map<String, String> r, String[] filters, Element header, Element body) {
		for (String f : filters) {
			String[] pair = f.split("=");
			List<String> wanted = values(body, pair[0]);
			if (wanted.isEmpty()) wanted = values(header, pair[0]);
			if (!wanted.isEmpty() && !wanted.contains(r.get(pair[1]))) return false;
		}
		return true;
	}

	static Report submit(Element rr, Element header) {
		String type = rr.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type").replaceFirst(".*:", "");
		List<String> columns = new ArrayList<>();
		for (Node n = first(rr, "Columns").getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getLocalName().equals(type.replaceFirst("Request$", "Column"))) columns.add(n.getTextContent().trim());
			else if (n instanceof Element) throw new IllegalArgumentException("Column element " + n.getLocalName() + " does not belong to i:type '" + type + "'");
		Element scope = first(rr, "Scope");
		List<String> accountIds = values(first(scope, "AccountIds"), "long"), campaignIds = values(first(scope, "Campaigns"), "CampaignId");
		for (Map<String, String> g : AD_GROUPS)
			if (values(first(scope, "AdGroups"), "AdGroupId").contains(g.get("Id"))) campaignIds.add(g.get("@CampaignId"));
		if (accountIds.isEmpty() && campaignIds.isEmpty()) accountIds = values(header, "CustomerAccountId");
		List<Map<String, String>> campaigns = new ArrayList<>();
		for (Map<String, String> c : CAMPAIGNS)
			if (accountIds.contains(c.get("@AccountId")) || campaignIds.contains(c.get("Id"))) campaigns.add(c);
		Element time = first(rr, "Time");
		String preset = text(time, "PredefinedTime");
		LocalDate t = LocalDate.now(), from, to;
		if (preset.isEmpty()) {
			from = date(first(time, "CustomDateRangeStart"));
			to = date(first(time, "CustomDateRangeEnd"));
		} else {
			LocalDate sunday = t.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)), month = t.withDayOfMonth(1);
			switch (preset) {
				case "Today" -> { from = t; to = t; }
				case "Yesterday" -> { from = t.minusDays(1); to = from; }
				case "LastSevenDays" -> { from = t.minusDays(7); to = t.minusDays(1); }
				case "ThisWeek" -> { from = sunday; to = t; }
				case "LastWeek" -> { from = sunday.minusWeeks(1); to = sunday.minusDays(1); }
				case "LastFourWeeks" -> { from = sunday.minusWeeks(4); to = sunday.minusDays(1); }
				case "ThisMonth" -> { from = month; to = t; }
				case "LastMonth" -> { from = month.minusMonths(1); to = month.minusDays(1); }
				case "LastThreeMonths" -> { from = month.minusMonths(3); to = month.minusDays(1); }
				case "LastSixMonths" -> { from = month.minusMonths(6); to = month.minusDays(1); }
				case "ThisYear" -> { from = t.withDayOfYear(1); to = t; }
				case "LastYear" -> { from = t.withDayOfYear(1).minusYears(1); to = t.withDayOfYear(1).minusDays(1); }
				default -> throw new IllegalArgumentException("Invalid PredefinedTime: " + preset);
			}
		}
		String aggregation = text(rr, "Aggregation");
		return new Report(aggregation.isEmpty() ? "Summary" : aggregation, columns, campaigns, from, to);
	}

	/** The report as CSV: BOM, header line of the requested columns, one row per campaign (and time period unless Summary). */
	static byte[] csv(Report r) {
		StringBuilder out = new StringBuilder("\ufeff");
		line(out, r.columns());
		for (Map<String, String> c : r.campaigns()) {
			Map<String, String> account = ACCOUNTS.stream().filter(a -> a.get("Id").equals(c.get("@AccountId"))).findFirst().orElse(Map.of());
			Map<LocalDate, long[]> periods = new LinkedHashMap<>();
			for (LocalDate d = r.from(); !d.isAfter(r.to()); d = d.plusDays(1)) {
				// Metrics here come from a formula of campaign id and date. The real service
				// reports recorded delivery.
				long id = Long.parseLong(c.get("Id")), impressions = 200 + (id * 37 + d.toEpochDay() * 11) % 300, clicks = impressions * (2 + id % 4) / 100;
				long[] sum = periods.computeIfAbsent(period(r.aggregation(), d), k -> new long[3]);
				sum[0] += impressions;
				sum[1] += clicks;
				sum[2] += clicks * (25 + id % 50);
			}
			for (Map.Entry<LocalDate, long[]> p : periods.entrySet()) {
				List<String> row = new ArrayList<>();
				for (String col : r.columns()) row.add(value(col, c, account, p.getKey(), p.getValue()));
				line(out, row);
			}
		}
		return out.toString().getBytes(StandardCharsets.UTF_8);
	}

	static LocalDate period(String aggregation, LocalDate d) {
		return switch (aggregation) {
			case "Daily" -> d;
			case "Weekly" -> d.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
			case "WeeklyStartingMonday" -> d.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
			case "Monthly" -> d.withDayOfMonth(1);
			case "Yearly" -> d.withDayOfYear(1);
			default -> null;
		};
	}

	/** One report cell: attribute columns from the campaign, then the account record; metrics from the sums {impressions, clicks, spend in cents}. */
	static String value(String col, Map<String, String> campaign, Map<String, String> account, LocalDate period, long[] m) {
		long id = Long.parseLong(campaign.get("Id"));
		switch (col) {
			case "TimePeriod": return period == null ? "" : period.toString();
			case "Impressions": return String.valueOf(m[0]);
			case "Clicks": return String.valueOf(m[1]);
			case "Conversions": return String.valueOf(m[1] / 8);
			case "Ctr": return String.format(Locale.ROOT, "%.2f%%", m[0] == 0 ? 0.0 : 100.0 * m[1] / m[0]);
			case "AverageCpc": return String.format(Locale.ROOT, "%.2f", m[1] == 0 ? 0.0 : m[2] / 100.0 / m[1]);
		}
		if (col.endsWith("Spend")) return String.format(Locale.ROOT, "%.2f", m[2] / 100.0);
		if (col.endsWith("Percent")) return String.format(Locale.ROOT, "%.2f%%", 30 + (id * 7 % 600) / 10.0);
		if (QUALITY.contains(col.toLowerCase(Locale.ROOT)))
			return campaign.get("CampaignType").equals("Search") ? String.valueOf(col.endsWith("QualityScore") ? 4 + id % 7 : 1 + id % 3) : "--";
		if (campaign.containsKey(col)) return campaign.get(col);
		if (col.startsWith("Campaign") && campaign.containsKey(col.substring(8))) return campaign.get(col.substring(8));
		if (col.startsWith("Account") && account.containsKey(col.substring(7))) return account.get(col.substring(7));
		return "";
	}

	static void line(StringBuilder out, List<String> fields) {
		StringJoiner j = new StringJoiner(",", "", "\r\n");
		for (String f : fields) j.add('"' + f.replace("\"", "\"\"") + '"');
		out.append(j);
	}

	static byte[] zip(String name, byte[] data) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bytes)) {
			z.putNextEntry(new ZipEntry(name));
			z.write(data);
			z.closeEntry();
		}
		return bytes.toByteArray();
	}

	/** Writes a SOAP response: the containers of path once, then one element (its last step) per record, in the service namespace. */
	static void reply(HttpExchange ex, String service, String path, List<Map<String, String>> records, List<String> additional) throws Exception {
		Document d = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().newDocument();
		String p = service.startsWith("Customer") ? "soap:" : "s:", ns = API + service;
		Element env = (Element) d.appendChild(d.createElementNS(SOAP_NS, p + "Envelope"));
		Element parent = (Element) env.appendChild(d.createElementNS(SOAP_NS, p + "Body"));
		String[] steps = path.split("/");
		for (int i = 0; i < steps.length - 1; i++) parent = (Element) parent.appendChild(d.createElementNS(ns, steps[i]));
		for (Map<String, String> r : records) {
			Element e = (Element) parent.appendChild(d.createElementNS(ns, steps[steps.length - 1]));
			if (e.getLocalName().equals("long")) e.setTextContent(r.get("Id"));
			else for (Map.Entry<String, String> f : r.entrySet())
				if (!f.getKey().startsWith("@") && (!f.getKey().startsWith("+") || additional.contains(f.getKey().substring(1))))
					put(e, f.getKey().replace("+", "").split("/"), f.getValue(), ns);
		}
		StringWriter xml = new StringWriter();
		var t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.transform(new DOMSource(d), new StreamResult(xml));
		send(ex, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Adds value under e at path; "a|b" repeats the path below its first step; a yyyy-mm-dd value becomes Day, Month and Year children. */
	static void put(Element e, String[] path, String value, String ns) {
		Element top = child(e, path[0], ns, false);
		for (String v : value.split("\\|")) {
			Element at = top;
			for (int i = 1; i < path.length; i++) at = child(at, path[i], ns, value.contains("|") && i == 1);
			if (v.matches("\\d{4}-\\d{2}-\\d{2}")) {
				LocalDate date = LocalDate.parse(v);
				child(at, "Day", ns, true).setTextContent(String.valueOf(date.getDayOfMonth()));
				child(at, "Month", ns, true).setTextContent(String.valueOf(date.getMonthValue()));
				child(at, "Year", ns, true).setTextContent(String.valueOf(date.getYear()));
			} else {
				at.setTextContent(v);
			}
		}
	}

	/** The child element of e with that name (a new one when fresh or when there is none). */
	static Element child(Element e, String name, String ns, boolean fresh) {
		for (Node n = e.getFirstChild(); n != null && !fresh; n = n.getNextSibling())
			if (name.equals(n.getLocalName())) return (Element) n;
		return (Element) e.appendChild(e.getOwnerDocument().createElementNS(ns, name));
	}

	static void fault(HttpExchange ex, String code, String errorCode, String message) throws Exception {
		String m = message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		String xml = "<s:Envelope xmlns:s=\"" + SOAP_NS + "\"><s:Body><s:Fault><faultcode>s:Server</faultcode><faultstring>" + m + "</faultstring><detail>"
			+ "<AdApiFaultDetail xmlns=\"https://adapi.microsoft.com\"><TrackingId>" + UUID.randomUUID() + "</TrackingId><Errors><AdApiError><Code>" + code
			+ "</Code><ErrorCode>" + errorCode + "</ErrorCode><Message>" + m + "</Message></AdApiError></Errors></AdApiFaultDetail></detail></s:Fault></s:Body></s:Envelope>";
		send(ex, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	// ---- DOM helpers: elements are found by local name, whatever their prefix ----
	static Element first(Element scope, String localName) {
		NodeList l = scope == null ? null : scope.getElementsByTagNameNS("*", localName);
		return l == null || l.getLength() == 0 ? null : (Element) l.item(0);
	}

	static String text(Element scope, String localName) {
		Element e = first(scope, localName);
		return e == null ? "" : e.getTextContent().trim();
	}

	/** The text of every element of that local name under scope, and its words (flag lists such as "Search Shopping"). */
	static List<String> values(Element scope, String localName) {
		List<String> out = new ArrayList<>();
		NodeList l = scope == null ? null : scope.getElementsByTagNameNS("*", localName);
		for (int i = 0; l != null && i < l.getLength(); i++) {
			String text = l.item(i).getTextContent().trim();
			if (!text.isEmpty()) out.add(text);
			if (text.contains(" ")) out.addAll(List.of(text.split("\\s+")));
		}
		return out;
	}

	static LocalDate date(Element e) {
		if (e == null) throw new IllegalArgumentException("ReportRequest has no Time");
		return LocalDate.of(Integer.parseInt(text(e, "Year")), Integer.parseInt(text(e, "Month")), Integer.parseInt(text(e, "Day")));
	}

	static Map<String, String> rec(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}
}
