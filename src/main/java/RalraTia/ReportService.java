package RalraTia;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Runs the requests of one query through a handler, and keeps the rows of its result:
 * the values of the output columns, found by lower-case name in each row that is finished.
 */
public class ReportService {

	private final ReportRequestSpec spec;
	private final List<String> columnNames;
	private final List<String[]> rows = new ArrayList<String[]>();
	private final CacheStore cache = new CacheStore();
	private QueryParameters current;

	public ReportService(ReportRequestSpec spec, List<String> columnNames) {
		this.spec = spec;
		this.columnNames = columnNames;
	}

	public ReportResponse createResponse() {
		return new ReportResponse();
	}

	/** Runs the request and returns copies of the rows it emitted. */
	public ReportResponse[] execute(QueryExecutable handler, ReportResponse request) throws QueryException {
		// No processor, so emitRow keeps copies. emitted is not cleared, so rows from an earlier
		// run with the same request are returned too.
		request.processor = null;
		handler.execute(request);
		return request.emitted.toArray(new ReportResponse[0]);
	}

	/** Runs the request; each row it emits goes to the processor. */
	public void send(QueryExecutable handler, QueryParameters params, ResultProcessor processor) throws QueryException {
		// The processor stays set on the parameters after the call.
		params.processor = processor;
		// Remembered so that finish reads this request's output row.
		current = params;
		handler.execute(params);
	}

	/** Adds the current row to the result. */
	public void finish() {
		// Must follow send; before it, current is null.
		ReportResponse response = current.getOutput();
		Vector values = response.getRow();
		String[] row = new String[columnNames.size()];
		for (int i = 0; i < row.length; i++) {
			// A column that is missing from the map, or past the row's end, gives null.
			Integer index = (Integer)response.getFieldIndexMap().get(Strings.normalize(columnNames.get(i)));
			row[i] = index != null && index < values.size() ? (String)values.get(index) : null;
		}
		rows.add(row);
	}

	/** A setting of the view, e.g. SCOPEREQUIRED. */
	public String getSetting(String name) {
		return spec.getValue(name);
	}

	public List<String> getColumnNames() {
		return columnNames;
	}

	public List<String[]> getRows() {
		return rows;
	}

	CacheStore getCache() {
		return cache;
	}
}
