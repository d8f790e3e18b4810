package RalraTia;

import java.sql.JDBCType;

/** The SQL names of the java.sql.Types codes. */
public class DataTypes {

	public static String getName(int sqlType) {
		// An unknown code throws IllegalArgumentException from JDBCType.valueOf.
		return JDBCType.valueOf(sqlType).getName();
	}
}
