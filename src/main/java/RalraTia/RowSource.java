package RalraTia;

/**
 * A forward cursor over the rows of a result, with column indexes from 0. The members that only one
 * kind of source has are defaults here: moving back, the end tests, rewinding and the position are not
 * supported, a callback and scan options are not taken, and the affected row count is -1 (none).
 */
public interface RowSource {

	boolean next() throws Exception;

	void close() throws Exception;

	/**
	 * Takes the same 0-based index as getObject.
	 */
	boolean isNull(int index) throws Exception;

	ColumnDefinition[] getColumns() throws Exception;

	int getColumnCount();

	/** The value of the column as it is read. */
	Object getObject(int index) throws Exception;

	/** The value of the column, converted to the java.sql.Types type given where the source can. */
	Object getConvertedValue(int index, int sqlType) throws Exception;

	/**
	 * -1 means no count is known, as for a read.
	 */
	default int getAffectedRows() throws Exception {
		return -1;
	}

	/**
	 * A source that takes no callback ignores it, so this call does not show whether rows will
	 * reach the callback.
	 */
	default void setCallback(RowCallback callback) {
	}

	default void setOptions(ScanOptions options) {
	}

	/**
	 * These defaults throw rather than return false, so a caller must know the source supports
	 * moving back before calling.
	 */
	default boolean previous() throws Exception {
		throw new UnsupportedOperationException("previous");
	}

	default boolean isEof() throws Exception {
		throw new UnsupportedOperationException("isEof");
	}

	default boolean isAfterLast() throws Exception {
		throw new UnsupportedOperationException("isAfterLast");
	}

	default void reset() throws Exception {
		throw new UnsupportedOperationException("reset");
	}

	default int getPosition() throws Exception {
		throw new UnsupportedOperationException("getPosition");
	}
}
