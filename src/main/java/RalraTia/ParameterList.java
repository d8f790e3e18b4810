package RalraTia;

import java.sql.PreparedStatement;
import java.util.ArrayList;

/** The values bound to a statement's ? placeholders, in their order. */
public class ParameterList extends ArrayList<Object> {

	static void bind(PreparedStatement statement, ParameterList parameters) throws Exception {
		for (int i = 0; parameters != null && i < parameters.size(); i++)
			statement.setObject(i + 1, parameters.get(i));
	}
}
