package RalraTia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.JDBCType;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * The views of the Bing Ads service and their columns, read once from the per-table metadata file
 * tables.tsv, with each view's registry attributes added. Rows of that file are tab-separated:
 * TABLE, view, then name and value pairs; COLUMN, view, column, JDBC type name, then name and value pairs.
 */
public class MetadataStore {

	/**
	 * Shared by all instances and set only once fully built, so no reader sees a half-loaded
	 * table.
	 */
	private static Hashtable<String, ReportRequestSpec> tables;

	public MetadataStore() throws QueryException {
		load();
	}

	/** The view of that name, without case. */
	public ReportRequestSpec getTable(String name) throws QueryException {
		ReportRequestSpec spec = tables.get(Strings.normalize(name));
		if (spec == null)
			throw QueryErrors.formatError("The table [{0}] does not exist.", name);
		return spec;
	}

	private static synchronized void load() throws QueryException {
		// Loaded once per process; later calls return at once.
		if (tables != null)
			return;
		Hashtable<String, ReportRequestSpec> result = new Hashtable<String, ReportRequestSpec>();
		// tables.tsv is found beside this class on the class path.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(MetadataStore.class.getResourceAsStream("tables.tsv"), StandardCharsets.UTF_8))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				// -1 keeps trailing empty fields, so names and values stay paired.
				String[] fields = line.split("\t", -1);
				if (fields[0].equals("TABLE")) {
					ReportRequestSpec spec = new ReportRequestSpec(fields[1]);
					setPairs(spec, Arrays.asList(fields).subList(2, fields.length));
					result.put(Strings.normalize(fields[1]), spec);
				} else if (fields[0].equals("COLUMN")) {
					ColumnDefinition column = new ColumnDefinition(fields[2], fields[2]);
					// The type name must be a java.sql.JDBCType constant, or valueOf throws.
					column.sqlType = column.mappedType = JDBCType.valueOf(fields[3]).getVendorTypeNumber();
					column.attributes.addAll(Arrays.asList(fields).subList(4, fields.length));
					// A view's TABLE row must come before its COLUMN rows, or this lookup finds
					// nothing.
					result.get(Strings.normalize(fields[1])).getColumns().add(column);
				}
			}
		} catch (IOException ex) {
			throw new QueryException(ex.getMessage(), ex);
		}
		// Registry attributes are set after the file's pairs, so a later setValue of the same name
		// comes last.
		for (String[] view : ReportRegistry.getBingAds().getViews()) {
			List<String> pairs = Arrays.asList(view).subList(1, view.length);
			ReportRequestSpec spec = result.get(Strings.normalize(ParamUtils.lookupPair(pairs, "title")));
			// Registry views with no TABLE row in the file are skipped.
			if (spec != null)
				setPairs(spec, pairs);
		}
		tables = result;
	}

	private static void setPairs(ReportRequestSpec spec, List<String> pairs) {
		// A last name without a value is ignored.
		for (int i = 0; i + 1 < pairs.size(); i += 2)
			spec.setValue(pairs.get(i), pairs.get(i + 1));
	}
}
