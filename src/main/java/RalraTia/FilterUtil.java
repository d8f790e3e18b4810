package RalraTia;

import java.util.ArrayList;

/** Helpers over the query's conditions and the service's cache. */
public class FilterUtil {

	/** The source of a report: the view of that name. The other arguments select nothing more here. */
	public static ReportRequestSpec build(ConnectorContext settings, Object where, Object order, String table, boolean withColumns, boolean withSettings) throws QueryException {
		// Each call builds a store, but the metadata file is read only once per process.
		return new MetadataStore().getTable(table);
	}

	public static CacheStore store(ReportService service) {
		return service.getCache();
	}

	public static Object get(CacheStore store, String name) {
		return store.get(name);
	}

	public static void put(CacheStore store, String name, Object value) {
		store.put(name, value);
	}

	/** The value the condition gives the column, or null. */
	public static String getValue(FilterNode where, String column) {
		ArrayList<Comparison> conditions = new ArrayList<Comparison>();
		if (where != null)
			((Comparison)where).collect(conditions);
		// The first matching condition wins; column names compare without case.
		for (Comparison condition : conditions)
			if (Strings.equalsIgnoreCase(condition.getColumnName(), column))
				return condition.getValueText();
		return null;
	}

	/** The table of that name in the catalog. */
	public static TableInfo getTableInfo(Catalog catalog, String table) throws QueryException {
		return new TableInfo(catalog.getTable(table));
	}

	/** The column of that name in the table; an error if the table has none. */
	public static ColumnDefinition getColumnInfo(String column, TableInfo table) throws QueryException {
		ColumnDefinition info = table.getColumns().get(column);
		if (info == null)
			throw QueryErrors.formatError("The column [{0}] does not exist.", column);
		return info;
	}

	/** The qualified name of the view, as an error names it. */
	public static String qualifierOf(ReportRequestSpec spec) {
		// E.g. report type CampaignPerformance gives BingAds.CampaignPerformance.
		return "BingAds." + spec.getReportType();
	}
}
