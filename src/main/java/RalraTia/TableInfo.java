package RalraTia;

/** A table as a relation provider sees it: its view in the metadata store. */
public class TableInfo {

	private final ReportRequestSpec spec;

	public TableInfo(ReportRequestSpec spec) {
		this.spec = spec;
	}

	public ColumnList getColumns() {
		// Read from the spec on each call.
		return spec.getColumns();
	}
}
