/*
 * Lets a query layer talk to the Bing Ads SOAP services. configure reads the connection settings,
 * builds the table-to-service URL map and the set of tables that need developer credentials, and
 * creates the SOAP envelope builder. addNamespaces and addAuthHeaders then write namespace
 * attributes and auth headers into that shared envelope. runReport posts a SOAP body through
 * reportService and returns the parsed responses. resolveAccountIds picks account IDs from query
 * filters, the configured AccountId, the cache, or a GetAccountsInfo call, in that order, and
 * writes the result back to the cache.
 */
package RalraTia;

import java.util.Hashtable;

public class BingAdsService extends ServiceBase {

	protected String applicationName = "";
	protected String applicationPassword = "";
	protected String customerId = "";
	protected String[] accountIds;
	protected String reportScopes = "";
	protected boolean useSandbox = false;
	/**
	 * Shared request builder; configure replaces it and addNamespaces/addAuthHeaders write into
	 * it, so configure must run before either of them.
	 */
	protected XmlRequestBuilder soapEnvelope = null;
	private String developerToken = "";
	/**
	 * Lowercase table name to service URL, filled by initEndpoints; the "accounts" entry is the
	 * one fetchAccountIds posts to.
	 */
	protected Hashtable<String,String> endpoints;
	/**
	 * Only its keys matter: addAuthHeaders calls containsKey on it to decide whether
	 * DeveloperToken and CustomerId must be set.
	 */
	protected Hashtable<String,String> developerTokenTables;

	@Override
	public void configure(QueryParameters qp) throws QueryException {
		super.configure(qp);

		// The two arrays line up by index, each fault-message path paired with the error-code path
		// of the same fault shape; for example, index 2 pairs BatchError/Message with
		// BatchError/Code, and index 3 pairs faultstring with faultcode.
		Strings.mapPaths(this.namespaces, new String[] {"/Envelope/Body/Fault/detail/AdApiFaultDetail/Errors/AdApiError/Message", "/Envelope/Body/Fault/detail/ApiFaultDetail/OperationErrors/OperationError/Message", "/Envelope/Body/Fault/detail/ApiFaultDetail/BatchErrors/BatchError/Message", "/Envelope/Body/Fault/faultstring"},
				new String[] {"/Envelope/Body/Fault/detail/AdApiFaultDetail/Errors/AdApiError/ErrorCode", "/Envelope/Body/Fault/detail/ApiFaultDetail/OperationErrors/OperationError/ErrorCode", "/Envelope/Body/Fault/detail/ApiFaultDetail/BatchErrors/BatchError/Code", "/Envelope/Body/Fault/faultcode"},
				null, null, null, null, null, "xml");

		this.developerToken = this.settings.get("DeveloperToken");
		this.customerId = this.settings.get("CustomerId");
		// Only one account ID comes from settings, so accountIds always has length 1 here. Its
		// element may be null or empty when the property is unset, and resolveAccountIds checks
		// for that case before using it.
		String accountId = this.settings.get("AccountId");
		this.accountIds = new String[] {accountId};
		this.reportScopes = this.settings.get("ReportScopes");
		// useSandbox has to be set before initEndpoints runs, because the sandbox flag changes
		// every host name that it builds.
		this.useSandbox = Strings.toBoolean(this.settings.get("UseSandbox"), false);
		initEndpoints(useSandbox);
		initDeveloperTokenTables();

		// A fresh builder is made on each configure call, so headers added later start in an empty
		// envelope.
		this.soapEnvelope = new XmlRequestBuilder(qp);
		this.soapEnvelope.endElement("", "");
	}

	@Override
	public void openSession() throws QueryException {
		super.openSession();
		this.reportSource = FilterUtil.build(this.settings, null, null, this.tableName, true, true);
	}

	/**
	 * Initializes the metadata store and filter store.
	 */
	@Override
	public void initFactories() throws QueryException {
		this.metadataStore = new MetadataStore();
		this.filterStore = new FilterStore();
	}

	protected void addAuthHeaders(boolean asElement) throws QueryException {
		String prefix = (asElement) ? "" : "v13:";

		if (Strings.isEmpty(this.settings.get("OAuthAccessToken")))
			throw ExceptionFactory.wrap(QueryErrors.error("'OAuthAccessToken' is a required connection property. Set 'InitiateOAuth' to 'GETANDREFRESH' to obtain a token.").withCode(196611).build());

		this.soapEnvelope.addElement(prefix + "AuthenticationToken", this.settings.get("OAuthAccessToken"));
		if (asElement)
			this.soapEnvelope.addElement("AuthenticationToken@i:nil", "false");

		// The table name is normalized before lookup because initDeveloperTokenTables stores its
		// keys in lowercase.
		if (this.developerTokenTables.containsKey(Strings.normalize(this.tableName)) && (Strings.isEmpty(this.developerToken) || Strings.isEmpty(this.customerId)))
			throw QueryErrors.required("DeveloperToken and CustomerId connection properties are required for this operation.");

		this.soapEnvelope.addElement(prefix + "DeveloperToken", this.developerToken);
		this.soapEnvelope.addElement(prefix + "CustomerId", this.customerId);
		this.soapEnvelope.addElement(prefix + "CustomerAccountId", this.accountIds[0]);

		if (asElement) {
			this.soapEnvelope.addElement("DeveloperToken@i:nil", "false");
			this.soapEnvelope.addElement("CustomerId@i:nil", "false");
			this.soapEnvelope.addElement("CustomerAccountId@i:nil", "false");
		}
	}

	/**
	 * Resolves account IDs from query filters, connection properties,
	 * the cache or by fetching them from the API when missing, and caches the result.
	 */
	protected String[] resolveAccountIds() throws QueryException {
		// The order of checks sets precedence. A single AccountId filter wins. Next come indexed
		// filters (the normalized key followed by 0, 1, ...). Then the configured ID is used, but
		// only if its first entry is non-null and non-empty. Then the cache, and finally a live
		// fetch.
		String[] result;
		Hashtable<String, ColumnFilter> filters = this.filterStore.getAll();
		String accountIdKey = Strings.normalize("AccountId");

		if (filters.containsKey(accountIdKey)) {
			result = new String[1];
			result[0] = filters.get(accountIdKey).getValue();
		} else if (filters.containsKey(accountIdKey + 0)) {
			result = this.collectAccountIds(filters);
		} else if (this.accountIds != null && this.accountIds.length >= 1 && this.accountIds[0] != null && !Strings.equalsIgnoreCase(this.accountIds[0], "")) {
			result = this.accountIds;
		} else {
			CacheStore cs = FilterUtil.store(this.reportService);
			result = (String[]) FilterUtil.get(cs, "AccountId");
			if (result == null || result.length < 1 || result[0] == null || Strings.equalsIgnoreCase(result[0], ""))
				result = this.fetchAccountIds();
		}

		// Whichever source supplied the IDs, including query filters, the result replaces the
		// cached "AccountId" entry for later calls.
		FilterUtil.put(FilterUtil.store(this.reportService), "AccountId", result);
		return result;
	}

	/**
	 * Counts consecutive indexed keys starting at 0 and stops at the first gap. With AccountId0,
	 * AccountId1 and AccountId3, i ends at 2, so two IDs are returned and AccountId3 is ignored.
	 * With no AccountId0 the result is an empty array.
	 */
	protected String[] collectAccountIds(Hashtable<String, ColumnFilter> filters) {
		int i = 0;
		String accountIdKey = Strings.normalize("AccountId");
		while (filters.containsKey(accountIdKey + i))
			++i;

		String[] result = new String[i];
		for (int x = 0; x < i; ++x)
			result[x] = filters.get(accountIdKey + x).getValue();

		return result;
	}

	/**
	 * Builds the minimal SOAP Customer namespace auth header
	 * needed for the GetAccountsInfo service operation.
	 */
	private String buildAuthXml() throws QueryException {
		// Uses its own builder rather than soapEnvelope, so fetching account IDs never writes into
		// the envelope of the main request. It sends only the token, developer token and customer
		// ID, with no CustomerAccountId.
		XmlRequestBuilder xb = new XmlRequestBuilder(this.reportService);
		xb.setAttribute("xmlns:v13", "https://bingads.microsoft.com/Customer/v13");

		xb.addElement("v13:AuthenticationToken", this.settings.get("OAuthAccessToken"));
		xb.addElement("v13:DeveloperToken", this.developerToken);
		xb.addElement("v13:CustomerId", this.customerId);

		xb.endElement("", "");
		return xb.build();
	}

	/**
	 * Fetches account IDs from the Bing Ads Customer Management API.
	 */
	private String[] fetchAccountIds() throws QueryException {
		// isReport is false, and the repeat path selects each AccountInfo node, so each response
		// holds one account and its Id is read from it. runReport throws on zero responses, so
		// this never returns an empty array.
		ReportResponse[] responses = this.runReport(
				this.endpoints.get("accounts"),
				"/soap:Envelope/soap:Body/GetAccountsInfoResponse/AccountsInfo/AccountInfo",
				this.buildAuthXml(),
				"GetAccountsInfo", false);

		String[] result = new String[responses.length];
		for (int x = 0; x < responses.length; ++x)
			result[x] = responses[x].getValue("Id");

		return result;
	}

	/**
	 * Executes a SOAP request and returns parsed results.
	 */
	protected ReportResponse[] runReport(String url, String repeatXPath, String body, String soapAction, boolean isReport) throws QueryException {
		ReportResponse req = this.reportService.createResponse();
		// Copies the paths registered in configure, including the fault message and code paths,
		// onto the request before the call settings are added.
		this.namespaces.copyTo(req, false);
		req.put("isReportCall", soapAction);
		req.put("soapAction", soapAction);
		req.put("requesttype", "POST");
		req.put("url", url);
		req.put("repeatElementXPath", repeatXPath);
		req.put("isReport", isReport ? "true" : "false");
		req.put("postData", body);

		// The handler is built from the current settings on every call.
		ReportResponse[] responses = this.reportService.execute(new ReportResponseHandler(this.settings), req);

		// An empty result is treated as failure instead of being returned, so callers can read
		// responses[0] without checking the length first.
		if (responses.length == 0)
			throw QueryErrors.failure("Failed to generate report");

		return responses;
	}

	/**
	 * Returns true if the provided StatementType is a SELECT
	 * query, else false.
	 *
	 */
	@Override
	public boolean isSelectOnly(StatementType type) {
		return type == StatementType.SELECT;
	}

	/**
	 * Sets the given namespace as `xmlns:v13` on the current xml request, optionally
	 * adds the arrays namespace, and then adds the SOAP auth headers.
	 * @throws QueryException
	 */
	protected void addNamespaces(String ns, boolean arr) throws QueryException {
		// The namespace is bound to the "v13" prefix, so it must be the one that the prefixed
		// headers written by addAuthHeaders(false) belong to.
		this.soapEnvelope.setAttribute("xmlns:v13", ns);
		if (arr)
			this.soapEnvelope.setAttribute("xmlns:arr", "http://schemas.microsoft.com/2003/10/Serialization/Arrays");
		this.addAuthHeaders(false);
	}

	/**
	 * Initializes report type to endpoint mapping
	 */
	private void initEndpoints(boolean sandbox) {
		// Each host has a {0} slot, which gets this prefix. With sandbox on, campaign.api{0}
		// becomes campaign.api.sandbox; with sandbox off the slot is filled with an empty string.
		String prefix = (sandbox) ? ".sandbox" : "";
		String campaignMgmt = Strings.format("https://campaign.api{0}.bingads.microsoft.com/Api/Advertiser/CampaignManagement/" + Strings.versionSegment("v13") + "/CampaignManagementService.svc", new String[] {prefix});
		String customerMgmt = Strings.format("https://clientcenter.api{0}.bingads.microsoft.com/Api/CustomerManagement/v13/CustomerManagementService.svc", new String[] {prefix});
		String adInsight = Strings.format("https://adinsight.api{0}.bingads.microsoft.com/Api/Advertiser/AdInsight/" + Strings.versionSegment("v13") + "/AdInsightService.svc", new String[] {prefix});
		String reporting = Strings.format("https://reporting.api{0}.bingads.microsoft.com/Api/Advertiser/Reporting/v13/ReportingService.svc", new String[] {prefix});

		this.endpoints = new Hashtable<String,String>();
		this.endpoints.put("adextensionids", campaignMgmt);
		this.endpoints.put("adextensions", campaignMgmt);
		this.endpoints.put("adextensionassets", campaignMgmt);
		this.endpoints.put("campaigns", campaignMgmt);
		this.endpoints.put("budgets", campaignMgmt);
		this.endpoints.put("audiences", campaignMgmt);
		this.endpoints.put("tags", campaignMgmt);
		this.endpoints.put("adgroups", campaignMgmt);
		this.endpoints.put("ads", campaignMgmt);
		this.endpoints.put("adassets", campaignMgmt);
		this.endpoints.put("keywords", campaignMgmt);
		this.endpoints.put("dataexclusions", campaignMgmt);
		this.endpoints.put("seasonalityadjustments", campaignMgmt);
		this.endpoints.put("assetgroups", campaignMgmt);
		this.endpoints.put("assetgroupassets", campaignMgmt);

		this.endpoints.put("accounts", customerMgmt);

		this.endpoints.put("keyworddemographics", adInsight);
		this.endpoints.put("keywordperformance", adInsight);
		this.endpoints.put("keywordestimatedposition", adInsight);
		this.endpoints.put("keywordestimatedbid", adInsight);
		this.endpoints.put("keywordlocations", adInsight);
		this.endpoints.put("keywordhistoricalsearch", adInsight);
		this.endpoints.put("budgetopportunities", adInsight);
		this.endpoints.put("bidopportunities", adInsight);

		this.endpoints.put("accountperformancereport", reporting);
		this.endpoints.put("addynamictextperformancereport", reporting);
		this.endpoints.put("adgroupperformancereport", reporting);
		this.endpoints.put("adperformancereport", reporting);
		this.endpoints.put("audienceperformancereport", reporting);
		this.endpoints.put("campaignperformancereport", reporting);
		this.endpoints.put("destinationurlperformancereport", reporting);
		this.endpoints.put("keywordperformancereport", reporting);
		this.endpoints.put("publisherusageperformancereport", reporting);
		this.endpoints.put("searchqueryperformancereport", reporting);
		this.endpoints.put("shareofvoicereport", reporting);
		this.endpoints.put("adextensionbyadreport", reporting);
		this.endpoints.put("adextensionbykeywordreport", reporting);
		this.endpoints.put("adextensiondetailreport", reporting);
		this.endpoints.put("calldetailreport", reporting);
		this.endpoints.put("productdimensionperformancereport", reporting);
		this.endpoints.put("productpartitionperformancereport", reporting);
		this.endpoints.put("productnegativekeywordconflictreport", reporting);
		this.endpoints.put("productpartitionunitperformancereport", reporting);
		this.endpoints.put("productsearchqueryperformancereport", reporting);
		this.endpoints.put("dsaautotargetperformancereport", reporting);
		this.endpoints.put("dsacategoryperformancereport", reporting);
		this.endpoints.put("dsasearchqueryperformancereport", reporting);
		this.endpoints.put("searchcampaignchangehistoryreport", reporting);
		this.endpoints.put("agegenderaudiencereport", reporting);
		this.endpoints.put("geographicperformancereport", reporting);
		this.endpoints.put("negativekeywordconflictreport", reporting);
		this.endpoints.put("userlocationperformancereport", reporting);
		this.endpoints.put("conversionperformancereport", reporting);
		this.endpoints.put("goalsandfunnelsreport", reporting);
		this.endpoints.put("budgetsummaryreport", reporting);
	}

	/**
	 * Initializes the tables that require the DeveloperToken and CustomerId properties
	 */
	private void initDeveloperTokenTables() {
		// The value repeats the key, because only containsKey is ever checked.
		this.developerTokenTables = new Hashtable<String,String>();
		this.developerTokenTables.put("budgetsummaryreport", "budgetsummaryreport");
		this.developerTokenTables.put("productdimensionperformancereport", "productdimensionperformancereport");
		this.developerTokenTables.put("productpartitionperformancereport", "productpartitionperformancereport");
		this.developerTokenTables.put("productsearchqueryperformancereport", "productsearchqueryperformancereport");
		this.developerTokenTables.put("searchcampaignchangehistoryreport", "searchcampaignchangehistoryreport");

		this.developerTokenTables.put("ads", "ads");
		this.developerTokenTables.put("adgroups", "adgroups");
		this.developerTokenTables.put("audiences", "audiences");
		this.developerTokenTables.put("bidopportunities", "bidopportunities");
		this.developerTokenTables.put("budgetopportunities", "budgetopportunities");
		this.developerTokenTables.put("budgets", "budgets");
		this.developerTokenTables.put("campaigns", "campaigns");
		this.developerTokenTables.put("keyworddemographics", "keyworddemographics");
		this.developerTokenTables.put("keywordestimatedbid", "keywordestimatedbid");
		this.developerTokenTables.put("keywordestimatedposition", "keywordestimatedposition");
		this.developerTokenTables.put("keywordhistoricalsearch", "keywordhistoricalsearch");
		this.developerTokenTables.put("keywordlocations", "keywordlocations");
		this.developerTokenTables.put("keywordperformance", "keywordperformance");
		this.developerTokenTables.put("keywords", "keywords");
		this.developerTokenTables.put("tags", "tags");
	}

}
