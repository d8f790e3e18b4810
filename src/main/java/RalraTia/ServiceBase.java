package RalraTia;

import java.util.ArrayList;

/**
 * The base of a service that answers one SQL statement. configure reads the request's "connection"
 * (the connection properties, "Name=Value;...") and "sql" parameters, parses the statement and, for a
 * SELECT, takes the table's metadata and puts its request settings into the parameters.
 */
public abstract class ServiceBase {

	protected ConnectorContext settings;
	protected Query statement;
	protected String tableName;
	protected ColumnList columns;
	protected ReportRequestSpec reportSpec;
	protected WhereBuilder whereBuilder;
	protected QueryParameters requestParams;
	protected ReportService reportService;
	protected QueryParameters namespaces;
	protected MetadataStore metadataStore;
	protected FilterStore filterStore;
	protected ReportRequestSpec reportSource;

	public void configure(QueryParameters qp) throws QueryException {
		// Factories are set up before the connection and statement are read.
		initFactories();
		settings = new ConnectorContext(qp.get("connection"));
		statement = Query.parse(qp.get("sql"));
		namespaces = new QueryParameters();
		requestParams = new QueryParameters();
		whereBuilder = new WhereBuilder();
		ArrayList<String> output = new ArrayList<String>();
		if (statement.getType() == StatementType.SELECT) {
			reportSpec = metadataStore.getTable(statement.getQuery().getTableName());
			tableName = reportSpec.getReportType();
			columns = reportSpec.getColumns();
			// Only these four settings of the view are copied, and only those set, so a value
			// already in qp is never replaced by null.
			for (String key : new String[] {"soapAction", "repeatElementXPath", "service", "hasArrayRequired"})
				if (reportSpec.getValue(key) != null)
					qp.put(key, reportSpec.getValue(key));
			// Output follows the select list: a named item adds its name, a * item adds every
			// selectable column in column order.
			for (SelectItem item : statement.getQuery().getItems()) {
				if (!(item instanceof RepeatItem))
					output.add(item.getName());
				else
					output.addAll(allColumns(columns));
			}
		}
		// For a statement other than SELECT, output stays empty.
		reportService = new ReportService(reportSpec, output);
	}

	/** The columns that * selects: all but the pseudo and aggregation columns. */
	static ArrayList<String> allColumns(ColumnList columns) {
		ArrayList<String> names = new ArrayList<String>();
		for (ColumnDefinition column : columns)
			if (!Strings.toBoolean(column.getAttribute("ISPSEUDOCOLUMN"), false) && !Strings.toBoolean(column.getAttribute("OTHER:ISAGGREGATION"), false))
				names.add(column.getName());
		return names;
	}

	/** Opens what the service reads from; the base needs nothing opened. */
	public void openSession() throws QueryException {
	}

	public abstract void initFactories() throws QueryException;

	public abstract boolean isSelectOnly(StatementType type);
}
