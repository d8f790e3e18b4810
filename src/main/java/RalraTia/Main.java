package RalraTia;

/**
 * Runs one SQL statement against Bing Ads:
 * java RalraTia.Main "Name=Value;Name=Value" "SQL".
 * Prints the column names, then one tab-separated line per row; on an error, its message, and exits with 1.
 */
public class Main {

	public static void main(String[] args) {
		QueryParameters params = new QueryParameters();
		params.put("connection", args[0]);
		params.put("sql", args[1]);
		ReportQuery query = new ReportQuery();
		try {
			query.execute(params);
		} catch (QueryException ex) {
			System.out.println(ex.getMessage());
			System.exit(1);
		}
		System.out.println(String.join("\t", query.service.getColumnNames()));
		for (String[] row : query.service.getRows()) {
			for (int i = 0; i < row.length; i++)
				row[i] = Strings.valueOr(row[i], "");
			System.out.println(String.join("\t", row));
		}
	}
}
