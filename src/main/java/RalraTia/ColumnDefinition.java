package RalraTia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A column: its name and label, its java.sql.Types code and sizes, its flags, its attributes
 * (a flat name, value list) and, where it carries one, a value.
 */
public class ColumnDefinition implements Cloneable {

	protected String name;
	protected String label;
	/**
	 * Both type codes start as VARCHAR until something sets them.
	 */
	protected int sqlType = java.sql.Types.VARCHAR;
	protected int mappedType = java.sql.Types.VARCHAR;
	protected int subType;
	protected int columnSize;
	protected int precision;
	protected int scale;
	protected boolean primaryKey;
	protected boolean nullable = true;
	protected boolean hidden;
	/**
	 * Names and values alternate, e.g. ["a", "1", "b", "2"].
	 */
	protected List<String> attributes = new ArrayList<String>();
	protected String value;
	protected String overrideValue;

	public ColumnDefinition(String name, String label) {
		this.name = name;
		this.label = label;
	}

	/** A copy of the column with the attributes given added, or replacing those of the same name. */
	public static ColumnDefinition withAttributes(ColumnDefinition column, Hashtable attributes) {
		try {
			// clone() copies field by field, so without this reassignment the copy would share the
			// original's attribute list.
			ColumnDefinition copy = (ColumnDefinition)column.clone();
			copy.attributes = ParamUtils.mergePairs(column.attributes, attributes);
			return copy;
		} catch (CloneNotSupportedException ex) {
			// Cannot happen while the class implements Cloneable.
			throw new IllegalStateException(ex);
		}
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public int getSqlType() {
		return sqlType;
	}

	public int getMappedType() {
		return mappedType;
	}

	public int getSubType() {
		return subType;
	}

	public int getColumnSize() {
		return columnSize;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public boolean isNullable() {
		return nullable;
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Returns the list itself, so changes to it change this column.
	 */
	public List<String> getAttributes() {
		return attributes;
	}

	/** The attribute of that name, without case; "x" also finds "OTHER:x". */
	public String getAttribute(String name) {
		return ParamUtils.lookupPair(attributes, name);
	}

	public String getValue() {
		return value;
	}

	public String getOverrideValue() {
		return overrideValue;
	}
}
