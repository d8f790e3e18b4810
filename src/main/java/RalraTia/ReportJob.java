/*
 * Report job with no extra setup and no row wrapping; openSource fetches rows for the start-to-end
 * range, then opens them with the job's filters and sort order.
 */
package RalraTia;

class ReportJob extends ReportJobBase {

	@Override
	protected void setUp() throws Exception {
	}

	@Override
	protected RowSource wrapRows(RowSource rows) throws Exception {
		return rows;
	}

	@Override
	public RowSource openSource() throws Exception {
		rows = fetch(provider(), new RangeSpec(startRow, endRow, null, null));
		return provider().open(rows, filters, sortOrder);
	}
}
