package RalraTia;

import java.util.HashMap;
import java.util.Vector;

/**
 * A response: the parameters of its request and the current row, whose fields are found by
 * lower-case name through the field index map.
 */
public class ReportResponse extends QueryParameters {

	private HashMap fieldIndexMap = new HashMap();
	private Vector row;
	private boolean useHeaderMap;

	public void setUseHeaderMap(boolean useHeaderMap) {
		this.useHeaderMap = useHeaderMap;
	}

	/** Sets the name to index map of the rows to come; the map itself is kept, not a copy. */
	public void setColumns(HashMap fieldIndexMap) {
		// The map is shared, so setValue also adds new names to the caller's map.
		this.fieldIndexMap = fieldIndexMap;
	}

	public void setRow(Vector row) {
		this.row = row;
	}

	public HashMap getFieldIndexMap() {
		return fieldIndexMap;
	}

	public Vector getRow() {
		return row;
	}

	/** The field of the current row by that name, else the parameter. */
	@Override
	public String getValue(String name) {
		// Without the header map, the parameter is always returned.
		Integer index = useHeaderMap ? (Integer)fieldIndexMap.get(Strings.normalize(name)) : null;
		if (index == null)
			return super.getValue(name);
		// An index past the row's end gives null, not the parameter.
		return index < row.size() ? (String)row.get(index) : null;
	}

	/** Sets, or adds, a field of the current row; before there is a row, a parameter. */
	@Override
	public void setValue(String name, String value) {
		// Before there is a row, the name becomes a parameter.
		if (row == null) {
			super.setValue(name, value);
			return;
		}
		String key = Strings.normalize(name);
		// A new name takes the next index, the map's size. This holds only while the indices run 0
		// to size - 1.
		if (!fieldIndexMap.containsKey(key))
			fieldIndexMap.put(key, fieldIndexMap.size());
		int index = (Integer)fieldIndexMap.get(key);
		// The row grows with nulls, e.g. index 4 in a row of 2 gives size 5, with slots 2 and 3
		// null.
		if (row.size() <= index)
			row.setSize(index + 1);
		row.set(index, value);
	}

	ReportResponse copy() {
		ReportResponse copy = new ReportResponse();
		copy.useHeaderMap = useHeaderMap;
		// The copy gets its own map and row, but none of the parameters.
		copy.fieldIndexMap = new HashMap(fieldIndexMap);
		copy.row = row == null ? null : new Vector(row);
		return copy;
	}
}
