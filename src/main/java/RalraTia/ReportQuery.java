/*
 * Turns a parsed SELECT statement into a SOAP request for a reporting web service, then
 * post-processes the rows that come back. execute() builds column filters from the WHERE clause
 * and walks every configured column to collect required, filterable, minimum-select, date and
 * percentage columns, registering response field mappings in requestParams as it goes. It then
 * takes one of two paths. For the SubmitGenerateReport action it writes and submits a report
 * request, polls every five seconds until a download URL appears, then sends a download request.
 * For any other action it writes a direct request body and sends it. Both sends pass this object
 * as the processor, so processResponse() reads the presets, percentage and date lists and name
 * mapping that execute() and writeReportRequest() filled in earlier.
 */
package RalraTia;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ReportQuery extends BingAdsService implements QueryExecutable, ResultProcessor {
    /**
     * Columns flagged OTHER:SELECTREQUIRED. writeRequestBody needs a WHERE filter for each of
     * them; AccountId and customerid can instead take connection values.
     */
    private Vector<String> requiredColumns = new Vector<>();
    /**
     * Columns flagged other:filterable. writeRequestBody writes a request element only for those
     * that also have a WHERE filter.
     */
    private Vector<String> filterableColumns = new Vector<>();
    /**
     * Columns flagged OTHER:MINIMUMSELECT. writeReportRequest removes any the query selects
     * explicitly and appends the rest, so they are requested anyway. A * selection empties it.
     */
    private Vector<String> minSelectColumns = new Vector<>();
    /**
     * Pair of normalized names: [0] is the name the report returns (OTHER:REPORTNAME) and [1] is
     * the column's own name. processResponse makes [1] point at the field index of [0]. Only the
     * last column seen with a report name is kept.
     */
    private String[] reportNameMapping = new String[2];
    /**
     * Name/value pairs that processResponse writes into every response, such as mirrored filter
     * values and the account or customer id that was sent.
     */
    private Vector<String[]> presetParams = new Vector<>();
    /** Select items of the query */
    private CloneableArrayList<SelectItem> selectItems = null;
    /**
     * Normalized names of selected DATE columns whose value processResponse rebuilds from the
     * _year, _month and _day fields.
     */
    private ArrayList<String> dateColumnNames = new ArrayList<>();
    /**
     * Normalized names of selected percentage columns whose values lose their % sign in
     * processResponse.
     */
    private ArrayList<String> percentageColumnNames = new ArrayList<>();
    /**
     * Stays null until the first processResponse call, which resolves the percentage names to row
     * indexes once; later rows reuse those indexes.
     */
    private Vector<Integer> percentageIndexes = null;
    /**
     * True while a default metric is still to be sent. It is cleared when a minimum-select metric
     * or a selected metric makes it unnecessary, and cleared again for a * selection.
     */
    private boolean hasDefaultMetric = false;
    /**
     * Name of the first metric column that is not exclusive. It is only appended to the request
     * while hasDefaultMetric is true.
     */
    private String defaultMetric = "";
    /**
     * Set when an explicit aggregation column is selected; a second aggregation column raises an
     * error.
     */
    private boolean hasAggregation = false;
    /**
     * Set by parseScopeList for an AdGroups scope entry. The campaign flag below works the same
     * way for Campaigns; checkUnsupportedScopes reads both.
     */
    private boolean hasAdGroupScope = false;
    private boolean hasCampaignScope = false;
    /**
     * Names of exclusive attribute columns. Together with the metric list below, used only to
     * build the mutual-exclusion error message.
     */
    private Vector<String> exclusiveAttributeColumns = new Vector<>();
    private Vector<String> exclusiveMetricColumns = new Vector<>();
    /**
     * Filters from the WHERE clause, keyed by normalized column name. Replaced with whereBuilder's
     * result in execute().
     */
    private Hashtable<String, ColumnFilter> filterByColumn = new Hashtable<>();
    /**
     * Values that writeRequestBody joins with spaces into one ReturnAdditionalFields element.
     */
    private ArrayList<String> returnAdditionalFields = new ArrayList<>();

    public ReportQuery() {
    }

    /**
     * Builds the SOAP enveloped XML request and sends it; the response is passed to processResponse().
     */
    @Override
    public void execute(QueryParameters queryParams) throws QueryException {
        // Called before statement, reportSpec or requestParams are read below.
        configure(queryParams);

        String postData = "";
        String repeatElementXPath = queryParams.get("repeatElementXPath");
        String soapAction = queryParams.get("soapAction");
        String reportRequestId = null;

        // Only SELECT statements are handled; any other statement type is rejected with its text
        // in the message.
        if (statement.getType()!= StatementType.SELECT) {
            throw QueryErrors.formatError("The SQL statement '{0}' is not supported.", statement.getText());
        }

        selectItems = statement.getQuery().getItems();
        // Holds normalized names so the lookup against normalizedColumnName in the column loop
        // matches.
        HashSet selectedColumns = new HashSet();
        boolean selectAllColumns = false;

        whereBuilder.init(reportSpec);
        SelectQuery query = statement.getQuery();

        // whereBuilder.build runs only when a WHERE clause exists; otherwise getFilters returns
        // whatever init left in place.
        if (query.getWhere() != null) {
            whereBuilder.build(query.getWhere(), new ArrayList<ColumnFilter>(), false);
        }
        // The endpoint URL is looked up by the normalized table name and used by both request
        // paths.
        String url = endpoints.get(Strings.normalize(query.getTableName()));
        filterByColumn = whereBuilder.getFilters();
        // The same filters are also copied into the shared filter store.
        filterStore.getAll().putAll(filterByColumn);


        // A RepeatItem in the select list (the * form) marks every column as selected instead of
        // adding a name.
        for ( int i = 0; i < selectItems.size(); i++) {
            if (selectItems.get(i) instanceof RepeatItem) {
                selectAllColumns = true;
            } else {
                selectedColumns.add(Strings.normalize(selectItems.get(i).getName()));
            }
        }
        //setting the ReturnAdditionalFields column if it is defined in config
        String additionalFields = reportSpec.getValue("OTHER:RETURNADDITIONALFIELDS");
        // The table-level additional field goes in first; column-level values are added in the
        // loop below without duplicates.
        if (!Strings.isEmpty(additionalFields)){
            returnAdditionalFields.add(additionalFields);
        }

        // Walks every configured column, not just selected ones, because required, filterable,
        // minimum-select and metric settings apply whatever is selected.
        for (ColumnDefinition column : columns.all()) {
            String colName = column.getName();
            String normalizedColumnName = Strings.normalize(colName);
            String internalName = Strings.valueOr(column.getAttribute("OTHER:REALNAME"), column.getName());
            String aggregate = column.getAttribute("other:aggregate");
            String selectRequiredAttr = column.getAttribute("OTHER:SELECTREQUIRED");
            String minimumSelect = column.getAttribute("OTHER:MINIMUMSELECT");
            String returnAdditionalFieldsAttr = column.getAttribute("OTHER:RETURNADDITIONALFIELDS");
            boolean createDateFields = false;
            boolean isPercentage = Strings.toBoolean(column.getAttribute("OTHER:ISPERCENTAGE"), false);
            boolean isMetric  = Strings.toBoolean(column.getAttribute("OTHER:ISMETRIC"), false);
            boolean hasExclusiveAttribute = Strings.toBoolean(column.getAttribute("OTHER:EXCLUSIVEATTR"), false);
            boolean hasExclusiveMetric = Strings.toBoolean(column.getAttribute("OTHER:EXCLUSIVEMETR"), false);


            if (hasExclusiveAttribute) {
                exclusiveAttributeColumns.add(colName) ;
            }

            if (hasExclusiveMetric) {
                exclusiveMetricColumns.add(colName) ;
            }

            //if NO metric is selected we will choose the first available one for the request
            if ( !hasDefaultMetric && isMetric && !hasExclusiveMetric ) {
                hasDefaultMetric = true;
                defaultMetric    = colName;
            }

            addMirroredPresets();

            if (!Strings.isEmpty(selectRequiredAttr)) {
                requiredColumns.add(colName);
            }

            // A minimum-select metric will be requested anyway, so the default metric chosen so
            // far is cancelled.
            if (!Strings.isEmpty(minimumSelect)) {
                if (isMetric) {
                    hasDefaultMetric = false;
                }
                minSelectColumns.add(colName);
            }

            if (Strings.toBoolean(column.getAttribute("other:filterable"), false)) {
                filterableColumns.add(colName);
            }

            // Selected DATE columns that are neither date filters nor aggregations are rebuilt
            // later from three parts; otherwise a percentage column is noted for % stripping.
            if (selectAllColumns || selectedColumns.contains(normalizedColumnName)) {
                if (column.getSqlType() == java.sql.Types.DATE && !Strings.toBoolean(column.getAttribute("OTHER:ISDATEFILTER"), false) && !Strings.toBoolean(column.getAttribute("OTHER:ISAGGREGATION"), false)) {
                    dateColumnNames.add(normalizedColumnName);
                    createDateFields = true;
                } else if (isPercentage) {
                    percentageColumnNames.add(normalizedColumnName);
                }
                // creating return additional fields list
                if (!Strings.isEmpty(returnAdditionalFieldsAttr) && !returnAdditionalFields.contains(returnAdditionalFieldsAttr)){
                    returnAdditionalFields.add(returnAdditionalFieldsAttr);
                }
            }


            // Each pair of puts under the same key adds a response XPath followed by the output
            // column name. Aggregate columns map their other:aggregate path; all others map their
            // real name, defaulting to the column name.
            if (!Strings.isEmpty(aggregate)) {
                requestParams.put("other:aggregate#", repeatElementXPath + aggregate);
                requestParams.put("other:aggregate#", colName);
            } else {
                requestParams.put("other:internalname#", repeatElementXPath + internalName);
                requestParams.put("other:internalname#", colName);

                // Date columns also map the Year, Month and Day sub-elements to colName_year,
                // colName_month and colName_day, which processResponse joins back into one value.
                if (createDateFields) {
                    requestParams.put("other:internalname#", repeatElementXPath + internalName + "/Year");
                    requestParams.put("other:internalname#", colName + "_year");
                    requestParams.put("other:internalname#", repeatElementXPath + internalName + "/Month");
                    requestParams.put("other:internalname#", colName + "_month");
                    requestParams.put("other:internalname#", repeatElementXPath + internalName + "/Day");
                    requestParams.put("other:internalname#", colName + "_day");
                }
            }
        }

        accountIds = resolveAccountIds();

        // SubmitGenerateReport runs the asynchronous submit, poll and download flow; any other
        // action sends one direct request.
        if (soapAction.equals("SubmitGenerateReport")) {
            //Build SubmitGenerateReport request
            writeReportRequest(reportSpec);

            //Submit SubmitGenerateReport request
            reportRequestId = runReport(url, repeatElementXPath, soapEnvelope.build(), soapAction, true)[0].getValue("ReportRequestId");

            //Build Poll request
            writePollRequest(reportRequestId);

            //Poll for the download URL
            postData = soapEnvelope.build();
            // Timeout is in seconds, with a default of 60, and 0 means poll without limit. Each
            // Pending status adds 5 to timeElapsed and sleeps 5000 ms, so a 60 second timeout
            // allows 12 pending polls before the timeout error.
            int timeout = settings.getInt("Timeout", 60);
            int timeElapsed = 0;
            while (timeElapsed < timeout || timeout == 0) {
                ReportResponse pollReportResponse = runReport(url, "/s:Envelope/s:Body/PollGenerateReportResponse/ReportRequestStatus/", postData, "PollGenerateReport", true)[0];
                String downloadUrl = pollReportResponse.getValue("ReportDownloadUrl");
                String pollStatus  = pollReportResponse.getValue("Status");

                // With no download URL, Pending waits and polls again, Error throws, and any other
                // status returns without sending a download, so no rows reach processResponse.
                if (Strings.isEmpty(downloadUrl)) {
                    if (Strings.equalsIgnoreCase(pollStatus, "Pending")) {
                        timeElapsed += 5;
                        Strings.pause(new Object(), 5000);
                    } else if (Strings.equalsIgnoreCase(pollStatus, "Error")) {
                        throw QueryErrors.error("BingAds server not responding. Please try selecting fewer columns in your query.");
                    } else {
                        return;
                    }
                } else { // Download the report
                    // The download response gets a copy of requestParams, which holds the field
                    // mappings built above, plus the URL and a download flag. It is then sent with
                    // this object as processor.
                    ReportResponse downloadResponse = reportService.createResponse();
                    requestParams.copyTo(downloadResponse, false);
                    downloadResponse.setValue("url", downloadUrl);
                    downloadResponse.setValue("download", "true");
                    reportService.send(new ReportResponseHandler(settings), downloadResponse, this);
                    return;
                 }
            }
            // Reached only when the loop ends because timeElapsed reached a nonzero timeout.
            throw QueryErrors.error("The request operation timed out. Try setting a higher Timeout in the connection.");
        } else {
            //Get request
            writeRequestBody(soapAction + "Request/");
            addNamespaces(queryParams.get("service"), Strings.toBoolean(queryParams.get("hasArrayRequired"), false));
            // Every returned row gets the first resolved account id as its accountid value.
            presetParams.add(new String[] {"accountid", accountIds[0]});
            postData = soapEnvelope.build();
            // The built envelope and the routing values travel in requestParams, together with the
            // copied namespaces, to the send call.
            requestParams.put("postData", postData);
            requestParams.put("soapAction", soapAction);
            requestParams.put("url", url);
            requestParams.put("repeatElementXPath", repeatElementXPath);
            requestParams.put("requestType","GET");
            namespaces.copyTo(requestParams, false);
            reportService.send(new ReportResponseHandler(settings), requestParams, this);
        }
    }

    /**
     * Adds the values of mirrored filter columns to the preset parameters
     */
    private void addMirroredPresets() throws QueryException {
        // Each filter whose column has other:mirror set to true adds its column name and filter
        // value to presetParams, so processResponse writes that value into every row.
        Enumeration filterKeys = filterByColumn.keys();

        while ( filterKeys.hasMoreElements() ) {
            String key = (String)filterKeys.nextElement();
            ColumnFilter columnFilter = filterByColumn.get(key);
            ColumnDefinition mirroredColumn = columnFilter.getColumn();

            if (mirroredColumn != null && Strings.toBoolean(mirroredColumn.getAttribute("other:mirror"), false)) {
                presetParams.add(new String[] {mirroredColumn.getName(), columnFilter.getValue()});
            }
        }
    }

    /**
     * Fills soapEnvelope with the SubmitGenerateReport body: fixed CSV and header options, the
     * column list, aggregation, scope and time range. Column elements are addressed as the bare
     * path for the first one and as path[n] after that.
     */
    private void writeReportRequest(ReportRequestSpec spec) throws QueryException {
        String baseXPath = "SubmitGenerateReportRequest/ReportRequest/";
        String columnsXPath = baseXPath + "Columns/" + spec.getReportType() + "Column";
        String aggregation = "Summary";

        // Dropping the trailing slash addresses the ReportRequest element itself, so
        // "SubmitGenerateReportRequest/ReportRequest/" becomes
        // "SubmitGenerateReportRequest/ReportRequest@i:nil". The type attribute is the report type
        // followed by "Request".
        soapEnvelope.setElement(baseXPath.substring(0, baseXPath.length() -1) + "@i:nil", "false");
        soapEnvelope.setElement(baseXPath.substring(0, baseXPath.length() -1) + "@i:type", spec.getReportType() + "Request" );
        soapEnvelope.setAttribute("xmlns:i", "http://www.w3.org/2001/XMLSchema-instance");
        soapEnvelope.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
        soapEnvelope.setAttribute("xmlns", "https://bingads.microsoft.com/Reporting/v13");

        addAuthHeaders(true);

        // Fixed options: column headers kept, report header and footer excluded, CSV format,
        // English, partial data allowed. Each one has an explicit i:nil of false.
        soapEnvelope.setElement(baseXPath + "ExcludeColumnHeaders", "false");
        soapEnvelope.setElement(baseXPath + "ExcludeColumnHeaders@i:nil", "false");
        soapEnvelope.setElement(baseXPath + "ExcludeReportFooter", "true");
        soapEnvelope.setElement(baseXPath + "ExcludeReportFooter@i:nil", "false");
        soapEnvelope.setElement(baseXPath + "ExcludeReportHeader", "true");
        soapEnvelope.setElement(baseXPath + "ExcludeReportHeader@i:nil", "false");
        soapEnvelope.setElement(baseXPath + "Format", "Csv");
        soapEnvelope.setElement(baseXPath + "Format@i:nil", "false");
        soapEnvelope.setElement(baseXPath + "Language", "English");
        soapEnvelope.setElement(baseXPath + "Language@i:nil", "false");
        soapEnvelope.setElement(baseXPath + "ReportName", "BingAds Report");
        soapEnvelope.setElement(baseXPath + "ReportName@i:nil", "false");
        soapEnvelope.setElement(baseXPath + "ReturnOnlyCompleteData", "false");
        soapEnvelope.setElement(baseXPath + "ReturnOnlyCompleteData@i:nil", "false");

        soapEnvelope.setElement(baseXPath + "Aggregation@i:nil", "false");
        soapEnvelope.setElement(baseXPath + "Columns@i:nil", "false");

        // Counts column elements written for explicit items, so minimum-select columns, the
        // default metric and TimePeriod are appended after them.
        int itemIndex = 0;
        // Local flags, separate from the field lists, that track whether this query mixes
        // exclusive attributes and exclusive metrics.
        boolean hasExclusiveAttribute       = false;
        boolean hasExclusiveMetric          = false;
        for ( int i=0; i < selectItems.size(); i++ ) {
            // The * form sends every eligible column, so leftover minimum-select columns and the
            // default metric are dropped.
            if ( selectItems.get(i) instanceof RepeatItem ) {
                minSelectColumns = new Vector<>(); // used for resetting the minSelectColumns if * is selected
                hasDefaultMetric = false; // used for resetting the default metric
                int k = 0;

                // k counts only the columns actually written. If column 0 is skipped as a pseudo
                // column, column 1 is written at [0].
                for ( int j=0; j < columns.all().length; j++ ) {

                    ColumnDefinition column                 = columns.get(j);
                    String           originalColumnName     = column.getName();
                    //add reportName mapping to original columnName
                    String           originalReportName     = column.getAttribute("OTHER:REPORTNAME");
                    // The last column in the list that has OTHER:REPORTNAME wins the mapping.
                    if(!Strings.isEmpty(originalReportName)){
                    	reportNameMapping[0] = Strings.normalize(originalReportName);
                    	reportNameMapping[1] = Strings.normalize(originalColumnName);
                    }
                    boolean          exclusiveAttribute     = Strings.toBoolean(column.getAttribute("OTHER:EXCLUSIVEATTR"), false);
                    boolean          exclusiveMetric        = Strings.toBoolean(column.getAttribute("OTHER:EXCLUSIVEMETR"), false);

                    if ( exclusiveAttribute ) {
                        hasExclusiveAttribute = true;
                    }

                    // Once an exclusive attribute has been seen in this walk, later exclusive
                    // metric columns are skipped. Exclusive metrics that appear before it are
                    // still written.
                    if ( !hasExclusiveAttribute || !exclusiveMetric ){
                        Boolean       isPseudoColumn      = Strings.toBoolean(column.getAttribute("ISPSEUDOCOLUMN"), false);
                        Boolean       isAggregation       = Strings.toBoolean(column.getAttribute("OTHER:ISAGGREGATION"), false);
                        String        elementXPathString  = (j>0) ? columnsXPath + "[" + k + "]" : columnsXPath;

                        // Pseudo and aggregation columns are never written. TimePeriod is skipped
                        // while the aggregation is still Summary. OTHER:SELECTXPATH, if present,
                        // replaces the computed element path.
                        if (!isPseudoColumn && !isAggregation && (!Strings.equalsIgnoreCase(aggregation, "summary") || (Strings.equalsIgnoreCase(originalColumnName, "timeperiod") == false))) {
                            String selectXPath = Strings.valueOr(column.getAttribute("OTHER:SELECTXPATH"), elementXPathString);
                            soapEnvelope.setElement(selectXPath, originalColumnName);
                            k++;
                        }
                    }

                }
            } else {
                String           columnName             = selectItems.get(i).getName();
                ColumnDefinition column                 = columns.get(columnName);
                String           originalColumnName     = column.getName();
                boolean          exclusiveAttribute     = Strings.toBoolean(column.getAttribute("OTHER:EXCLUSIVEATTR"), false);
                boolean          exclusiveMetric        = Strings.toBoolean(column.getAttribute("OTHER:EXCLUSIVEMETR"), false);

                // An explicitly selected column no longer needs to be appended as a minimum-select
                // column.
                minSelectColumns.remove(originalColumnName);

                if ( exclusiveAttribute ) {
                    hasExclusiveAttribute = true;
                }
                if ( exclusiveMetric ) {
                    hasExclusiveMetric = true;
                }

                // A selected metric means no default metric needs to be added.
                if (Strings.toBoolean(column.getAttribute("OTHER:ISMETRIC"), false)) {
                    hasDefaultMetric = false;
                }

                // An aggregation column becomes the Aggregation value instead of a requested
                // column, and can also set the report-name mapping.
                if (Strings.toBoolean(column.getAttribute("OTHER:ISAGGREGATION"), false)) {
                    if ( hasAggregation ) {
                        throw QueryErrors.formatError("You cannot select multiple aggregations.");
                    } else {
                        String originalReportName = column.getAttribute("OTHER:REPORTNAME");

                        if(!Strings.isEmpty(originalReportName)){
                            reportNameMapping[0] = Strings.normalize(originalReportName);
                            reportNameMapping[1] = Strings.normalize(originalColumnName);
                        }

                        aggregation = originalColumnName;
                        hasAggregation = true;
                    }
                } else {
                    // Example: for SELECT Period, Clicks where Period is the aggregation, Clicks
                    // has i = 1 and itemIndex 0, so it goes to Columns[0].
                    String elementXPathString = (i>0) ? columnsXPath + "[" + itemIndex + "]" : columnsXPath;

                    soapEnvelope.setElement(elementXPathString, originalColumnName);
                    itemIndex++;
                }
            }

            // Checked after every item, so the error is raised as soon as both kinds of exclusive
            // column have been selected.
            if ( hasExclusiveAttribute && hasExclusiveMetric ) {
                throw QueryErrors.formatError("Some attributes and impression share performance statistics columns are mutually exclusive when retrieving data from the [{2}] table. Attributes: [{0}], Metrics: [{1}]",
                        joinWithComma(exclusiveAttributeColumns), joinWithComma(exclusiveMetricColumns), tableName);
            }
        }

        // Minimum-select columns left in the list are appended at the following indexes.
        if(minSelectColumns.size() > 0) {
            Iterator columnNamesItr = minSelectColumns.iterator();

            while (columnNamesItr.hasNext()) {
                String           columnName      = (String)columnNamesItr.next();
                String           elementXPath    = columnsXPath + "[" + itemIndex + "]";

                soapEnvelope.setElement(elementXPath, columnName);
                itemIndex++;
            }
        }

        if ( hasDefaultMetric ) {
            String elementXPath = columnsXPath + "[" + itemIndex + "]";
            soapEnvelope.setElement(elementXPath, defaultMetric);
            itemIndex++;
        }
        // Any aggregation other than Summary also requests the TimePeriod column at the next
        // index.
        if (!Strings.equalsIgnoreCase(aggregation, "summary")){
            soapEnvelope.setElement(columnsXPath + "[" + itemIndex + "]", "TimePeriod");
        }

        soapEnvelope.setElement(baseXPath + "Aggregation", aggregation);
        soapEnvelope.setElement(baseXPath + "Filter@i:nil", "true");
        // The scope is written only when the SCOPEREQUIRED setting is true.
        writeScope(soapEnvelope);
        soapEnvelope.setElement(baseXPath + "Time@i:nil", "false");
        FilterNode whereTree = statement.getQuery().getWhere();
        // The time range comes from a DatePreset filter if there is one. Otherwise it comes from
        // StartDate and EndDate together. Otherwise a default applies: LastMonth when scope is
        // required, ThisYear when it is not.
        String preset = FilterUtil.getValue(whereTree, "DatePreset");

        if(!Strings.isEmpty(preset)) {
            soapEnvelope.setElement(baseXPath + "Time/PredefinedTime", preset);
            soapEnvelope.setElement(baseXPath + "Time/PredefinedTime@i:nil", "false");
        } else if (!Strings.isEmpty(FilterUtil.getValue(whereTree, "EndDate")) && !Strings.isEmpty(FilterUtil.getValue(whereTree, "StartDate"))) {
            soapEnvelope.setElement(baseXPath + "Time/CustomDateRangeEnd@i:nil", "false");
            soapEnvelope.setElement(baseXPath + "Time/CustomDateRangeStart@i:nil", "false");
            // In the custom-range case, filters on CUSTOMDATEFILTER columns are written as Day,
            // Month and Year under their select XPath. Filters on ISSCOPE columns are written as
            // their raw value, with an array namespace added for IN lists.
            Enumeration enumeration = whereBuilder.getFilters().keys();
            while (enumeration.hasMoreElements()) {
                String colName = (String)enumeration.nextElement();
                ColumnFilter columnFilter = whereBuilder.getFilters().get(colName);
                ColumnDefinition column = columnFilter.getColumn();
                String value = columnFilter.getValue();
                String selectXPath = column.getAttribute("OTHER:SELECTXPATH");
                if (Strings.toBoolean(column.getAttribute("OTHER:CUSTOMDATEFILTER"), false)) {
                    DateValue dv = DateValue.parse(value);
                    soapEnvelope.setElement(baseXPath + selectXPath + "/Day", dv.getDay() + "");
                    soapEnvelope.setElement(baseXPath + selectXPath + "/Month", dv.getMonth() + "");
                    soapEnvelope.setElement(baseXPath + selectXPath + "/Year", dv.getYear() + "");
                } else if (Strings.toBoolean(column.getAttribute("OTHER:ISSCOPE"), false)) {
                    if (columnFilter.getOperator() == FilterOperator.IN) {
                        soapEnvelope.setElement(baseXPath + "Scope@xmlns:arr", "http://schemas.microsoft.com/2003/10/Serialization/Arrays");
                    }
                    soapEnvelope.setElement(baseXPath + selectXPath, value);
                }
            }
        } else {
            if(Strings.toBoolean(reportService.getSetting("SCOPEREQUIRED"), false)) {
                soapEnvelope.setElement(baseXPath + "Time/PredefinedTime", "LastMonth");
            } else {
                soapEnvelope.setElement(baseXPath + "Time/PredefinedTime", "ThisYear");
            }
        }
    }

    private void writeScope(XmlRequestBuilder soapEnvelope) throws QueryException {
        // Account id sources in order of priority: a single AccountId filter, then indexed
        // AccountId filters (key with 0 appended) via collectAccountIds, then the ReportScopes
        // property, then the resolved account ids.
        if (Strings.toBoolean(reportService.getSetting("SCOPEREQUIRED"), false)) {
            String baseXPath = "SubmitGenerateReportRequest/ReportRequest/Scope";
            soapEnvelope.setElement(baseXPath + "@i:nil", "false");
            soapEnvelope.setElement(baseXPath + "@xmlns:a1", "http://schemas.microsoft.com/2003/10/Serialization/Arrays");

            String accountIdColName = Strings.normalize("AccountId");

            if ( filterByColumn.containsKey(accountIdColName) ) {
                soapEnvelope.setElement(baseXPath + "/AccountIds/a1:long[0]", filterByColumn.get(accountIdColName).getValue());
            } else if ( filterByColumn.containsKey(accountIdColName + 0) ) {
                accountIds = collectAccountIds(filterByColumn);
                for (int i = 0; i < accountIds.length; ++i) {
                    soapEnvelope.setElement(baseXPath + "/AccountIds/a1:long[" + i + "]", accountIds[i]);
                }
            } else if(!Strings.isEmpty(reportScopes)) {
                parseReportScopes();
            } else {
                for (int i = 0; i < accountIds.length; i++) {
                    soapEnvelope.setElement(baseXPath + "/AccountIds/a1:long[" + i +"]", accountIds[i]);
                }
            }
        }
    }

    private void parseReportScopes() throws QueryException {
        // Any exception from parsing, including a malformed entry, is turned into a configuration
        // error. The unsupported-scope check runs only after a successful parse.
        try {
            ScopeParser parser = new ScopeParser(reportScopes);
            parser.setDelimiter(';');
            parseScopeList(parser);
        } catch(Exception e) {
            throw QueryErrors.configError("Couldn't parse ReportScopes connection property. Make sure it is formatted as explained in its documentation.");
        }
        checkUnsupportedScopes();
    }

    private void checkUnsupportedScopes() throws QueryException {
        // Throws if the view lists "adgroups" or "campaigns" as unsupported and the parsed scopes
        // used that kind.
        if (!Strings.isEmpty(reportSpec.getValue("other:unsupportedReportScopes"))) {
            String unsupportedScopes = reportSpec.getValue("other:unsupportedReportScopes");
            if ((hasAdGroupScope && Strings.containsText(unsupportedScopes, "adgroups", true)) || (hasCampaignScope && Strings.containsText(unsupportedScopes, "campaigns", true))) {
                throw QueryErrors.formatError("{0} view doesn't support the {1} report scope(s).", reportSpec.getReportType(), unsupportedScopes);
            }
        }
    }

    /**
     * Handles one entry per call and recurses until the parser returns null. Entries of an unknown
     * type are skipped.
     */
    private void parseScopeList(ScopeParser parser) throws Exception {
        ScopeEntry entry = parser.next();

        if (entry == null) {
            return;
        }

        int k = 0;
        String[] list = Strings.split(entry.values, ",");

        if (Strings.equalsIgnoreCase(entry.type, "Accounts")) {
            for(String element: list) {
                // Account entries write at most 1000 ids. Campaign and ad group entries below are
                // capped at 300 each.
                if (k >= 1000) {
                    break;
                }

                soapEnvelope.setElement("SubmitGenerateReportRequest/ReportRequest/Scope/AccountIds/a1:long[" + k + "]", element);
                k++;
            }
        } else if(Strings.equalsIgnoreCase(entry.type, "Campaigns")) {
            for(String element: list) {
                if(k >= 300) break;
                // A campaign element "111:222" gives CampaignId 111 and AccountId 222. A missing
                // part throws an index error, which parseReportScopes reports as a configuration
                // error.
                String[] campaignDetails = Strings.split(element, ":");
                soapEnvelope.setElement("SubmitGenerateReportRequest/ReportRequest/Scope/Campaigns/CampaignReportScope[" + k + "]/AccountId", campaignDetails[1]);
                soapEnvelope.setElement("SubmitGenerateReportRequest/ReportRequest/Scope/Campaigns/CampaignReportScope[" + k + "]/CampaignId", campaignDetails[0]);
                k++;
            }
            hasCampaignScope = true;
        } else if(Strings.equalsIgnoreCase(entry.type, "AdGroups")) {
            for(String element: list) {
                if(k >= 300) break;
                // Ad group elements have three parts, in order: ad group id, campaign id, account
                // id.
                String[] adGroupDetails = Strings.split(element, ":");
                soapEnvelope.setElement("SubmitGenerateReportRequest/ReportRequest/Scope/AdGroups/AdGroupReportScope[" + k + "]/AccountId", adGroupDetails[2]);
                soapEnvelope.setElement("SubmitGenerateReportRequest/ReportRequest/Scope/AdGroups/AdGroupReportScope[" + k + "]/CampaignId", adGroupDetails[1]);
                soapEnvelope.setElement("SubmitGenerateReportRequest/ReportRequest/Scope/AdGroups/AdGroupReportScope[" + k + "]/AdGroupId", adGroupDetails[0]);
                k++;
            }
            hasAdGroupScope = true;
        }
        parseScopeList(parser);
    }

    private void writePollRequest(String reportRequestId) throws QueryException {
        // A fresh builder keeps the submit request's elements out of the poll request, so this
        // must run after the submit envelope has been built and sent.
        soapEnvelope = new XmlRequestBuilder(reportService);
        soapEnvelope.setAttribute("xmlns:i", "http://www.w3.org/2001/XMLSchema-instance");
        soapEnvelope.setAttribute("xmlns:s", "http://schemas.xmlsoap.org/soap/envelope/");
        soapEnvelope.setAttribute("xmlns", "https://bingads.microsoft.com/Reporting/v13");
        addAuthHeaders(true);
        soapEnvelope.setElement("PollGenerateReportRequest@xmlns", "https://bingads.microsoft.com/Reporting/v13");
        soapEnvelope.setElement("PollGenerateReportRequest/ReportRequestId", reportRequestId);
        soapEnvelope.setElement("PollGenerateReportRequest/ReportRequestId@i:nil", "false");
    }

    /**
     * Writes the direct request body. Required and filterable columns that have filters are
     * written in OTHER:POSTDATAORDER order, followed by an optional ReturnAdditionalFields
     * element.
     */
    private void writeRequestBody(String soapAction) throws QueryException {
        ArrayList postDataOrder = new ArrayList();
        String namespace = "v13:";
        // Called with "GetFooRequest/", the prefix becomes "v13:GetFooRequest/", and element paths
        // take the form "v13:GetFooRequest/v13:AccountId".
        soapAction = namespace+soapAction;

        Iterator itr = requiredColumns.iterator();
        while (itr.hasNext()) {
            String requiredColumn = (String)itr.next();

            // Without an AccountId filter, the first resolved account id is sent. The full id
            // array goes into the filter store, and the id is preset on every row.
            if (Strings.equalsIgnoreCase(requiredColumn, "AccountId") && !filterByColumn.containsKey(Strings.normalize("AccountId"))){
                soapEnvelope.setElement(soapAction + namespace + requiredColumn, accountIds[0]);
                FilterUtil.put(FilterUtil.store(reportService), "AccountId", accountIds);
                presetParams.add(new String[] {requiredColumn, accountIds[0]});
            } else if (Strings.equalsIgnoreCase(requiredColumn, "customerid")) {
                if (!Strings.isEmpty(customerId)) {
                    soapEnvelope.setElement(soapAction + namespace + requiredColumn, customerId);
                    presetParams.add(new String[] {requiredColumn, customerId});
                } else {
                    throw ExceptionFactory.create(QueryErrors.requiredColumns("A value for the following column/columns [{0}] is required to retrieve data from the [{1}] table", requiredColumn, tableName)
                            .withParam("prod.table.qualifier", FilterUtil.qualifierOf(reportSpec)).withParam("exception.required_columns", requiredColumn)
                            .withCode(393218)
                            .withLanguage(QueryLanguage.SQL)
                            .build());
                }
            } else {
                // Any other required column must have a WHERE filter. A missing one raises an
                // error naming all required columns. A missing POSTDATAORDER counts as 0.
                if (filterByColumn.containsKey(Strings.normalize(requiredColumn))) {
                    ColumnDefinition column = columns.get(requiredColumn);
                    postDataOrder.add(new OrderedColumn(requiredColumn, Strings.parseIntOr(column.getAttribute("OTHER:POSTDATAORDER"), 0)));
                } else {
                    String requiredFiltersName = joinWithComma(requiredColumns);
                    throw ExceptionFactory.create(QueryErrors.requiredColumns("A value for the following column/columns [{0}] is required to retrieve data from the [{1}] table", requiredFiltersName, tableName)
                            .withParam("prod.table.qualifier", FilterUtil.qualifierOf(reportSpec)).withParam("exception.required_columns", requiredFiltersName)
                            .withCode(393218)
                            .withLanguage(QueryLanguage.SQL)
                            .build());
                }
            }
        }

        // Filterable columns are queued only when the WHERE clause filters them.
        Iterator keys = filterableColumns.iterator();
        while (keys.hasNext()) {
            String filterableColumn = (String)keys.next();
            if ( filterByColumn.containsKey(Strings.normalize(filterableColumn)) ) {
                ColumnDefinition column = columns.get(filterableColumn);
                postDataOrder.add(new OrderedColumn(filterableColumn, Strings.parseIntOr(column.getAttribute("OTHER:POSTDATAORDER"), 0)));
            }
        }

        //the soap post parameters are sorted by 'postDataOrder'
        PostDataOrderComparator comparator = new PostDataOrderComparator();
        // Sorted ascending by order, so orders 2, 0, 1 are written as 0, 1, 2.
        Strings.sort(postDataOrder, comparator);

        for (int i = 0; i < postDataOrder.size(); ++ i) {
            OrderedColumn orderedColumn = (OrderedColumn)postDataOrder.get(i);
            writeFilter(soapAction, orderedColumn.columnName, soapEnvelope, filterByColumn.get(Strings.normalize(orderedColumn.columnName)));
        }

        // A synthetic column whose SELECTXPATH is ReturnAdditionalFields carries the values joined
        // by spaces, so ["A","B"] becomes "A B". The empty colName is never used because
        // SELECTXPATH supplies the element name.
        if (returnAdditionalFields.size() > 0 ){
            ColumnFilter  columnFilter = new ColumnFilter();
            ColumnDefinition internalColumnDefinition;
            Hashtable internalAttributes = new Hashtable();
            internalAttributes.put("OTHER:SELECTXPATH","ReturnAdditionalFields");
            internalColumnDefinition = ColumnDefinition.withAttributes(new ColumnDefinition("ReturnAdditionalFields","ReturnAdditionalFields"),internalAttributes);
            columnFilter.setColumn(internalColumnDefinition);
            columnFilter.setOperator(FilterOperator.EQUAL);
            columnFilter.setValue(Strings.join(" ",returnAdditionalFields));
            writeFilter(soapAction, "", soapEnvelope, columnFilter);

        }
     }

    /**
     * Returns how many copies of a filter value to write. If other:replicateForEach names a column
     * filtered with IN "1,2,3", the result is 3; in every other case it is 1.
     */
    private int getReplicateCount(ColumnDefinition column) {
        String colName = column.getAttribute("other:replicateForEach");

        if (!Strings.isEmpty(colName)) {
            ColumnFilter columnFilter = filterByColumn.get(Strings.normalize(colName));

            if (columnFilter != null && columnFilter.getOperator() == FilterOperator.IN) {
                return Strings.split(Strings.valueOr(columnFilter.getValue(), ""), ",").length;
            }
        }
        return 1;
    }

    /**
     * Writes one filter in one of three forms: indexed elements for IN, Day/Month/Year
     * sub-elements for date filters, or the same value repeated getReplicateCount times.
     */
    private void writeFilter(String soapAction, String colName, XmlRequestBuilder request, ColumnFilter columnFilter) throws QueryException {
        ColumnDefinition column = columnFilter.getColumn();
        boolean isInOperator = columnFilter.getOperator() == FilterOperator.IN;
        boolean isDateFilter = Strings.toBoolean(column.getAttribute("OTHER:ISDATEFILTER"), false);
        String value = columnFilter.getValue();
        String columnName = Strings.valueOr(column.getAttribute("OTHER:SELECTXPATH"), colName);

        if (isInOperator) {
            String[] values = Strings.split(value, ",");
            // Empty IN values are skipped but still use up their index, so "5,,7" writes indexes 0
            // and 2.
            for (int i = 0; i < values.length; ++i) {
                if (!Strings.isEmpty(values[i])) {
                    request.setElement(soapAction + Strings.appendIndex(columnName, Strings.toStr(i)), values[i]);
                }
            }
        } else if (isDateFilter) {
            DateValue dt = DateValue.parse(value);
            request.setElement(soapAction + columnName + "/v13:Day", Strings.toStr(dt.getDay()));
            request.setElement(soapAction + columnName + "/v13:Month", Strings.toStr(dt.getMonth()));
            request.setElement(soapAction + columnName + "/v13:Year", Strings.toStr(dt.getYear()));
        } else {
            int cnt = getReplicateCount(column);
            for (int i = 0; i < cnt; ++i) {
                request.setElement(soapAction + Strings.appendIndex(columnName, Strings.toStr(i)), value);
            }
        }
    }

    /**
     * Applies the preset values to the ReportResponse, strips percent signs
     * from percentage columns and assembles the date columns.
     */
    @Override
    public void processResponse(ReportResponse response) throws QueryException {
        // Presets are applied on every call, before any column is adjusted.
        for (int i = 0; i < presetParams.size(); ++i) {
            response.setValue(presetParams.get(i)[0], presetParams.get(i)[1]);
        }

        HashMap indexMap = response.getFieldIndexMap();
        Vector values = response.getRow();

        // The name-to-index lookups happen on the first call only. The report-name alias is added
        // to indexMap at the same point, so later calls rely on indexMap keeping it.
        if (percentageIndexes == null) {
            percentageIndexes = new Vector<>();

            Iterator itr = percentageColumnNames.iterator();
            while (itr.hasNext()) {
                String name = (String)itr.next();
                if (indexMap.containsKey(name)) {
                    percentageIndexes.add((Integer)indexMap.get(name));
                }
            }
            //mapping values to original column names
            if (!Strings.isEmpty(reportNameMapping[0]) && indexMap.containsKey(reportNameMapping[0])){
            	indexMap.put(reportNameMapping[1], indexMap.get(reportNameMapping[0]));
            }
        }

        // Strips every % sign from non-empty percentage cells, so "12.5%" becomes "12.5".
        for (Iterator itr = percentageIndexes.iterator(); itr.hasNext(); ) {
            int index = (Integer)itr.next();

            String value = (String)values.get(index);

            if (!Strings.isEmpty(value)) {
                values.set(index, Strings.replace(value, "%", ""));
            }
        }
        String date, year, month, day;
        // The cell is rebuilt as year-month-day joined with hyphens, exactly as the parts arrive,
        // with no padding. If any part is missing, the cell becomes null.
        for (Iterator itr = dateColumnNames.iterator(); itr.hasNext(); ) {
            String name = (String)itr.next();
            if (indexMap.containsKey(name)) {
                int index = (Integer)indexMap.get(name);
                date = null;
                year = getMappedValue(indexMap, name + "_year", values);
                month = getMappedValue(indexMap, name + "_month", values);
                day = getMappedValue(indexMap, name + "_day", values);

                if (year != null && month != null && day != null) {
                    date = year + "-" + month + "-" + day;
                }
                values.set(index, date);
            }
        }
        // finish() is called on the report service at the end of each processResponse call.
        reportService.finish();
    }

    private String getMappedValue(HashMap indexMap, String key, Vector values) {
        // Returns null when the key has no index, which makes the date rebuild above produce null.
        return (indexMap.containsKey(key)) ? (String)values.get(((Integer)indexMap.get(key)).intValue()) : null;
    }

    /**
     * Joins with commas and no trailing comma, so [A, B, C] becomes "A,B,C". An empty vector gives
     * "".
     */
    private String joinWithComma(Vector<String> vector){
    	StringBuilder resultString = new StringBuilder();
    	Iterator itr = vector.iterator();
    	while(itr.hasNext()){
    		String temp = (String)itr.next();
    		if(temp.equals(vector.lastElement())){ //last element so don't append comma
    			resultString.append(temp);
    		}else{ // add commas as it's not last element
    			resultString.append(temp + ",");
    		}
    	}

		return resultString.toString();
    }

    @Override
    public String buildAuthXml() {
        // Returns an empty string.
        return "";
    }

    /**
     * Pairs a column name with its OTHER:POSTDATAORDER value so writeRequestBody can sort filters
     * before writing them.
     */
    public class OrderedColumn {
        public String columnName;
        public int order;

        public OrderedColumn(String columnName, int order) {
            this.columnName = columnName;
            this.order = order;
        }
    }

    /**
     * Sorts OrderedColumn entries ascending by order, using the difference of the two order
     * values.
     */
    class PostDataOrderComparator implements Comparator {

        private PostDataOrderComparator() {
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            return compareByOrder((OrderedColumn)arg0, (OrderedColumn)arg1);
        }
        public int compareByOrder(OrderedColumn o1, OrderedColumn o2) {
            return o1.order - o2.order;
        }
    }
}
