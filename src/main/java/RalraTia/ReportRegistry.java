/*
 * Holds named, in-memory catalogs of report views plus a per-name table of string properties,
 * looked up case-insensitively. A static initializer builds one catalog, BingAds, when the class
 * loads: it stores an empty views list and an empty properties table under the upper-cased name,
 * then fills the list in place. forName and getBingAds hand out instances that point straight at
 * those shared static structures, so every instance for a registered name sees the same list and
 * table. The instance accessors then read properties by upper-cased field name and return the view
 * descriptors as the raw String arrays.
 */
package RalraTia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ReportRegistry {

 // Both tables are keyed by the upper-cased registry name
 private static Hashtable<String, Hashtable<String, String>> registryProperties = new Hashtable();
 /**
  * Views per registry, in registration order; the list stored here is the same object that
  * populateViews fills afterwards.
  */
 private static Hashtable<String, List<String[]>> registryViews = new Hashtable();
 /**
  * Starts as a private empty table; forName replaces it with the shared static table when the name
  * is registered, and leaves it as is when the name is not.
  */
 private Hashtable<String, String> properties = new Hashtable<String, String>();
 /**
  * Same rule as properties: an unknown name keeps this private empty list, and a registered name
  * gets the shared static list.
  */
 private List<String[]> views = new ArrayList<String[]>();

 static { registerBingAds(); }

 /**
  * Instances come only from forName or getBingAds, so each one's fields are either the shared
  * static tables or fresh empty ones.
  */
 private ReportRegistry() {}

 /**
  * Upper-cases the field name and looks it up in this instance's table, so only upper-case keys
  * can ever be found; "title" and "Title" both become "TITLE". Returns null for a missing key and
  * for null or empty input.
  */
 public String getValue(String fieldName) {

  // Checked before toUpperCase, which would throw NullPointerException on null; an empty name
  // returns null without touching the table.
  if ((fieldName == null) || (fieldName.length() <= 0)) {
   return null;
  }

  String key = fieldName.toUpperCase();
  String output = null;
  // Hashtable allows neither null keys nor null values, so a key reported as present always has a
  // non-null value.
  if (properties.containsKey(key))
   output = properties.get(key);

  return output;
 }

 /**
  * Returns the live list, not a copy. For a registered name this is the static list shared by
  * every instance, so adding or removing entries here changes what all later forName calls return.
  */
 public List<String[]> getViews() {
  return views;
 }

 /**
  * Relies on getValue returning null only when the key is absent, since Hashtable cannot hold null
  * values. So this is true exactly when the upper-cased key is stored, and false for null or empty
  * names.
  */
 public boolean hasProperty(String key) {
  if (getValue(key)!=null) {
   return true;
  } else {
   return false;
  }
 }

 /**
  * Lists the keys exactly as stored, in Hashtable enumeration order, which is unspecified and can
  * differ from insertion order.
  */
 public String[] getPropertyNames() {
  Enumeration keys = properties.keys();
  // Sized from the table's current size, so an empty table gives a zero-length array and the loop
  // below does nothing.
  String[] output = new String[properties.size()];
  int i = 0;
  while (keys.hasMoreElements()) {
   Object key = keys.nextElement();
   output[i++] = (String)key;
  }

  return output;
 }

 /**
  * Shorthand for forName("BingAds"), which upper-cases to "BINGADS", the key registerBingAds
  * stores.
  */
 public static ReportRegistry getBingAds() throws QueryException {
  return forName("BingAds");
 }

 /**
  * Case-insensitive membership test: "bingads", "BINGADS" and "BingAds" all give true. A null name
  * throws NullPointerException from toUpperCase. Upper-casing uses the JVM default locale, as in
  * every lookup here.
  */
 public static boolean isRegistered(String registryName) {
  String key = registryName.toUpperCase();
  return registryProperties.containsKey(key);
 }

 /**
  * Builds a new instance on each call. When the upper-cased name is registered, the instance's
  * fields point at the shared static table and list. Otherwise it keeps its own empty ones, so
  * getViews returns an empty list and getPropertyNames an empty array. A null name throws
  * NullPointerException before anything is looked up.
  */
 public static ReportRegistry forName(String registryName) throws QueryException {

  String key = registryName.toUpperCase();
  // An unknown name yields an empty registry
  ReportRegistry output = new ReportRegistry();
  if (registryProperties.containsKey(key)) {
   // These are reference assignments, so the instance and the static maps hold the same objects
   // afterwards.
   output.properties = registryProperties.get(key);
   // A views list is always present when the properties key is, because registerBingAds stores
   // both under the same key; getViews therefore never returns null here.
   output.views = registryViews.get(key);
  }

  return output;
 }

   /**
    * Runs once, from the static initializer, when the class is first loaded; no other shown code
    * writes to the two static tables.
    */
   private static void registerBingAds() {

   String registryName = "BingAds";
   String key = registryName.toUpperCase();
   List<String[]> views = new ArrayList<String[]>();

   // The list is stored before it is filled. That works because the table keeps a reference to
   // this same list, so the entries added by populateViews are visible through registryViews.
   registryViews.put(key, views);
   // The BingAds properties table starts empty and nothing shown adds to it, so getValue on a
   // BingAds instance returns null for every field and getPropertyNames returns an empty array.
   registryProperties.put(key, new Hashtable<String, String>());
   
   // Appends the view descriptors to the list already registered under "BINGADS".
   populateViews(views);
  }

    // Each entry is "VIEW" followed by alternating attribute names and values
    private static void populateViews(List<String[]> views) {
         // Each array has an odd length, one marker plus name/value pairs; this one has length 7,
         // with pairs at indexes 1-2, 3-4 and 5-6. The unsupportedReportScopes value lists scopes
         // separated by a comma and a space.
         views.add(
        new String[] {"VIEW",
                        "title",
                        "AccountPerformanceReport",
                        "other:unsupportedReportScopes",
                        "Campaigns, AdGroups",
                        "description",
                        "Use this report to observe long-term account performance and trends."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "Accounts",
                        "description",
                        "Query the available Accounts in Bing Ads."
            });
	// The returnAdditionalFields value holds several names separated by a single space, here two,
	// unlike the comma-separated scope list above.
	views.add(
        new String[] {"VIEW",
                        "title",
                        "AdAssets",
                        "description",
                        "Query the available Assets linked to Ads in Bing Ads.",
                        "other:returnAdditionalFields",
                        "LongHeadlines Videos"
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "AdDynamicTextPerformanceReport",
                        "description",
                        "Use this report to identify which dynamic text strings are performing well and which strings you should consider changing."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "AdExtensionAssets",
                        "description",
                        "Query the available Assets linked to Ad Extensions in Bing Ads.",
                        "other:returnAdditionalFields",
                        "Images"
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "AdExtensionByAdReport",
                        "description",
                        "Use this report to compare how well different versions of your ad extensions are performing with each ad."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "AdExtensionByKeywordReport",
                        "description",
                        "Use this report to compare how well different versions of your ad extensions are performing for each keyword."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "AdExtensionDetailReport",
                        "description",
                        "Use this report to discover the effectiveness of individual ad extension items, for example, each link of a sitelink extension."
            });
	// Here the ishidden pair comes before title, so the title sits at index 3 rather than index 1.
	// Code that reads a view must scan the pairs for the name instead of using a fixed position.
	// The value is the string "true", not a boolean.
	views.add(
        new String[] {"VIEW",
                        "other:ishidden",
                        "true",
                        "title",
                        "AdExtensionIds",
                        "description",
                        "Query the available Ad Extension IDs in Bing Ads."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "AdExtensions",
                        "description",
                        "Query the available Ad Extensions in Bing Ads."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "AdGroupPerformanceReport",
                        "description",
                        "Use this report to more broadly compare delivery performance statistics by ad group, campaign, or account attributes rather than at the keyword level."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "AdGroups",
                        "description",
                        "Query the available AdGroups in Bing Ads."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "AdPerformanceReport",
                        "description",
                        "Use this report to help you determine which ads lead to clicks and conversions, and which are not performing. Having underperforming ads in your account can pull down the quality of your campaigns."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "Ads",
                        "description",
                        "Query the available Ads in Bing Ads."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "AgeGenderAudienceReport",
                        "description",
                        "Use this report to discover how your campaigns and ad groups are resonating with audiences of diverse age and gender."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "AssetGroupAssets",
                        "description",
                        "Query the available Assets linked to Asset Groups in Bing Ads."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "AssetGroups",
                        "description",
                        "Query the available Asset Groups in Bing Ads."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "AudiencePerformanceReport",
                        "description",
                        "Use this report to compare delivery performance statistics by audience, ad group, campaign, or account attributes."
            });
	// A returnAdditionalFields value may also hold a single name, with no separator at all.
	views.add(
        new String[] {"VIEW",
                        "title",
                        "Audiences",
                        "description",
                        "Query the available Audiences in Bing Ads.",
                        "other:returnAdditionalFields",
                        "ImpressionBasedRemarketingList"
            });
				views.add(
        new String[] {"VIEW",
                        "title",
                        "BidOpportunities",
                        "description",
                        "Query the available Bid Opportunities in Bing Ads."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "BudgetOpportunities",
                        "description",
                        "Query the available Budget Opportunities in Bing Ads."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "Budgets",
                        "description",
                        "Query the available Budgets in Bing Ads."
            });
	// Scope lists can have a single entry, as here, where only AdGroups is listed.
	views.add(
        new String[] {"VIEW",
                        "title",
                        "BudgetSummaryReport",
                        "other:unsupportedReportScopes",
                        "AdGroups",
                        "description",
                        "Use this report to discover how your campaign's budget is performing for the month. For example, the report shows your monthly budget, how much you have spent to date, and whether you are on target to spend your monthly budget."
            });
	// Same scope value as BudgetSummaryReport; attribute order is title, then scopes, then
	// description, as in the first entry.
	views.add(
        new String[] {"VIEW",
                        "title",
                        "CampaignPerformanceReport",
                        "other:unsupportedReportScopes",
                        "AdGroups",
                        "description",
                        "Use this report to view high-level performance statistics and quality attributes for each campaign or account. This is also a quick way to flag any major campaign or account problems."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "Campaigns",
                        "description",
                        "Query the available Campaigns in Bing Ads."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "ConversionPerformanceReport",
                        "description",
                        "Use this report to understand which campaigns and keywords are leading an audience to complete a purchase or other conversion action."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "DataExclusions",
                        "description",
                        "Query the available Data Exclusions in Bing Ads."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "DestinationUrlPerformanceReport",
                        "description",
                        "Use this report to identify landing pages that met audience expectations and potentially resulted in high click-through or conversion rates."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "DSAAutoTargetPerformanceReport",
                        "description",
                        "Use this report to find out which DSA auto targets are performing well and those that are not."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "DSACategoryPerformanceReport",
                        "description",
                        "Use this report to find out which DSA categories are performing well and those that are not."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "DSASearchQueryPerformanceReport",
                        "description",
                        "Use this report to find out which search terms are in demand for your DSA campaign and the performance of dynamic headlines that are being displayed."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "GeographicPerformanceReport",
                        "description",
                        "Use this report to see which locations your traffic is coming from. You can then validate whether your location targeting strategy is successful, and identify opportunities to improve. The report also identifies either the physical location of the search user or the geographical location interest based on the user's search query."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "GoalsAndFunnelsReport",
                        "description",
                        "Use this report to discover whether your audience completes each step through the land, browse, prospect, and conversion pages of your website. For example, you can use this report to determine the step that users leave the conversion funnel, so that you can improve or remove that step to increase the chance that the user will continue to the next step."
            });
	// Titles sharing a prefix are kept as separate views; the list follows case-insensitive
	// alphabetical order of titles, e.g. KeywordEstimatedBid before KeywordEstimatedPosition.
	views.add(
        new String[] {"VIEW",
                        "title",
                        "KeywordEstimatedBid",
                        "description",
                        "Query the available Keyword Estimated Bid in Bing Ads."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "KeywordEstimatedPosition",
                        "description",
                        "Query the available EstimatedPosition in Bing Ads."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "KeywordHistoricalSearch",
                        "description",
                        "Query the available Keyword Historical Search in Bing Ads."
            });
	// KeywordPerformance and KeywordPerformanceReport are distinct titles; under case-insensitive
	// ordering the shorter prefix sorts first, which is also why Budgets precedes
	// BudgetSummaryReport above.
	views.add(
        new String[] {"VIEW",
                        "title",
                        "KeywordPerformance",
                        "description",
                        "Query the available Keyword Performance in Bing Ads."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "KeywordPerformanceReport",
                        "description",
                        "Use this report to find out which keywords are performing well and those that are not."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "Keywords",
                        "description",
                        "Query the available Keywords in Bing Ads."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "NegativeKeywordConflictReport",
                        "description",
                        "Use this report to discover which keywords and negative keywords are in conflict, and whether the conflict is at the campaign or ad group level. Use this list to figure out which negative keywords to delete."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "ProductDimensionPerformanceReport",
                        "description",
                        "Use this report to find out which product dimensions are performing well and those that are not."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "ProductNegativeKeywordConflictReport",
                        "description",
                        "Use this report to discover which keywords and negative keywords are in conflict, and whether the conflict is at the campaign or ad group level. Use this list to figure out which negative keywords to delete."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "ProductPartitionPerformanceReport",
                        "description",
                        "You can include details in the report such as impressions, clicks, and spend that you can use to identify whether or not the product partitions are performing well."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "ProductPartitionUnitPerformanceReport",
                        "description",
                        "Use this report to find out which product partition units are performing well and those that are not."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "ProductSearchQueryPerformanceReport",
                        "description",
                        "Use this report to get insight into what your audience is searching for when your ads are shown as well as ensure that your product titles are relevant to search queries."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "PublisherUsagePerformanceReport",
                        "description",
                        "Use this report to see if any website URLs aren't performing well enough for your campaign or ad group target settings. For example, if ad impressions at those URLs yield a low click-through rate, then you might decide to exclude those websites from your campaign."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "SearchCampaignChangeHistoryReport",
                        "description",
                        "Use this report to discover when changes to an account were made, as well as which user made the changes."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "SearchQueryPerformanceReport",
                        "description",
                        "Use this report to see what your audience is searching for when your ads are shown. You can use this information to make informed additions, removals, or edits to both your keyword and negative keyword lists."
            });
	// Seasonality sorts after SearchQuery because, case-insensitively, "sear" precedes "seas" at
	// the fourth letter.
	views.add(
        new String[] {"VIEW",
                        "title",
                        "SeasonalityAdjustments",
                        "description",
                        "Query the available Seasonality Adjustments in Bing Ads."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "ShareOfVoiceReport",
                        "description",
                        "Use this report to view impression share (%) of successful bids for each keyword, and identify opportunities to increase impression share."
            });
	views.add(
        new String[] {"VIEW",
                        "title",
                        "Tags",
                        "description",
                        "Query the available Tags in Bing Ads."
            });
	// The final append; with it the BingAds list holds 52 view descriptors, which is the size
	// getViews reports for that registry.
	views.add(
        new String[] {"VIEW",
                        "title",
                        "UserLocationPerformanceReport",
                        "description",
                        "Use this report to see which locations your traffic is coming from. You can then validate whether your location targeting strategy is successful, and identify opportunities to improve. The report also identifies the physical location of the user and the intended geographical location of the user's search query, for example a user in Seattle searching for services in Portland."
            });
  }
 
 }
