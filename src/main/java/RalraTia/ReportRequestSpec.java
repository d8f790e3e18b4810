package RalraTia;

import java.util.Hashtable;

/**
 * A view of the Bing Ads service: its name, its settings (from the per-table metadata and the registry,
 * found without case) and its columns.
 */
public class ReportRequestSpec {

	private final String reportType;
	/**
	 * Keys are stored upper-case, so getValue and setValue agree whatever the case.
	 */
	private final Hashtable<String, String> values = new Hashtable<String, String>();
	private final ColumnList columns = new ColumnList();

	public ReportRequestSpec(String reportType) {
		this.reportType = reportType;
	}

	/** The view's name, e.g. CampaignPerformanceReport. */
	public String getReportType() {
		return reportType;
	}

	public String getValue(String name) {
		// toUpperCase uses the default locale.
		return values.get(name.toUpperCase());
	}

	public void setValue(String name, String value) {
		// A later value replaces an earlier one. Hashtable rejects a null value.
		values.put(name.toUpperCase(), value);
	}

	public ColumnList getColumns() {
		return columns;
	}
}
