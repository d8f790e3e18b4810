package RalraTia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A job that reads rows. start() runs its hooks in order: onStart, setUp, openSource, wrapRows; then it
 * adds the columns that the settings ask for (the deleted marker, the sync columns).
 */
public abstract class ReportJobBase {

	protected JobSettings settings = new JobSettings();
	/** The local store the job reads. */
	protected DataConnection connection;
	protected QueryParameters context;
	protected PreparedCommand statement;
	protected ParameterList arguments;
	/** The rows fetched, as the query that reads them. */
	protected Query rows;
	protected Hashtable<String, ColumnFilter> filters;
	/** Column names, ascending. */
	protected List<String> sortOrder;
	/** Positions of the first and last rows to read, from 0, both included. */
	protected int startRow;
	protected int endRow;
	protected boolean recording;
	protected final List<String> records = new ArrayList<String>();
	private RowProvider provider;

	public RowSource start() throws Exception {
		onStart();
		setUp();
		// wrapRows gets the opened source before the setting wrappers are added around it.
		RowSource result = wrapRows(openSource());
		JobSettings.Options options = settings.getOptions();
		// The marker wraps first, so the sync wrapper ends up outermost.
		if (options.markDeleted)
			result = new DeletedMarkerResultSet(result);
		if (options.syncKey != null)
			result = new ColumnSyncWrapper(result, options.withOperation, options.syncKey, options.caseSensitive, options.ignoreSync, options.fullSync);
		return result;
	}

	/**
	 * The hooks do nothing here; subclasses override only the ones they need.
	 */
	public void onStart() throws Exception {
	}

	protected void setUp() throws Exception {
	}

	protected RowSource wrapRows(RowSource rows) throws Exception {
		return rows;
	}

	public abstract RowSource openSource() throws Exception;

	protected Query fetch(RowProvider provider, RangeSpec range) {
		// The range's end is included.
		return provider.read(range);
	}

	/** The provider of the job's rows: the context's query on the connection; one for the job. */
	protected RowProvider provider() {
		// Built once, with the context's query at the first call. A later change of query in the
		// context is not seen.
		if (provider == null)
			provider = new RowProvider(connection, context.getQuery());
		return provider;
	}

	/** Keeps a usage record: its code and name. */
	protected void record(int code, String name) {
		// Kept as "code name", e.g. 3 and "Read" give "3 Read".
		records.add(code + " " + name);
	}
}
