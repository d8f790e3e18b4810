package RalraTia;

import java.util.List;

/**
 * Runs one SQL statement against Bing Ads:
 * java RalraTia.Main "Name=Value;Name=Value" "SQL".
 * Prints the column names, then one tab-separated line per row; on an error, its message, and exits with 1.
 */
public class Main {

	public static void main(String[] args) {
		QueryPlanner planner;
		List<String[]> rows;
		try {
			// args[0] holds the connection settings, args[1] the SQL; a missing one throws.
			planner = new QueryPlanner(args[0]);
			rows = planner.execute(args[1]);
		} catch (QueryException ex) {
			System.out.println(ex.getMessage());
			System.exit(1);
			// Ends the branch, so planner and rows are known to be set below.
			return;
		}
		System.out.println(String.join("\t", planner.getColumnNames()));
		for (String[] row : rows) {
			for (int i = 0; i < row.length; i++)
				row[i] = Strings.valueOr(row[i], "");
			System.out.println(String.join("\t", row));
		}
	}
}
