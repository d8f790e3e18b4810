/*
 * Wraps a RowSource and adds sync columns after its own columns. For the added columns it returns
 * generated values; every other read is forwarded to the wrapped source. getColumns must run
 * first, because it sets columns, columnMap and the sync column indexes that the value getters
 * depend on. reset clears the column array, so the next getColumns call rebuilds it. Three flags
 * pick the layout: active/start/end, operation/version/start for full sync, or active/start/end
 * plus operation/version.
 */
package RalraTia;

import java.sql.Types;

/**
 * Adds the sync columns to the metadata, based on the keycolumn options and other flags
 *
 */
class ColumnSyncWrapper implements RowSource {

	  private RowSource delegate;
	  private ColumnDefinition[] columns;
	  private int[] columnMap;
	  /**
	   * Sync indexes stay -1 when their column is not part of the chosen layout, so they can never
	   * match a real column index in getConvertedValue.
	   */
	  private int activeIndex; // Column index for _cdatasync_active
	  private int startIndex; // Column index for _cdatasync_start
	  private int endIndex; // Column index for _cdatasync_end
	  private int operationIndex; // Column index for _cdatasync_operation
	  private int versionIndex; // Column index for _cdatasync_version
	  private int keyColumnIndex; // Index to the key column
	  private boolean withOperation;
	  private boolean ignoreSyncFlag = false;
	  private boolean fullSync;
	  private String versionValue;

	  public ColumnSyncWrapper(RowSource delegate, boolean withOp, String keyCol, boolean caseSensitive, boolean ignoreSync, boolean fullSync) throws Exception {
		  this.delegate = delegate;
		  this.activeIndex = -1;
		  this.startIndex = -1;
		  this.endIndex = -1;
		  this.operationIndex = -1;
		  this.versionIndex = -1;
		  this.keyColumnIndex = -1;
		  this.withOperation = withOp;
		  this.ignoreSyncFlag = ignoreSync;
		  this.fullSync = fullSync;
		  // Resolved once against the wrapped source's columns and left at -1 when no column
		  // matches. In ignore-sync mode the start column reads its value from this key column.
		  this.keyColumnIndex = ColumnSyncWrapper.findColumn(this.delegate.getColumns(), keyCol, caseSensitive);
	  }

	  // Forwarding methods
	  @Override
	  public boolean next() throws Exception { return delegate.next(); }
	  @Override
	  public void close() throws Exception { delegate.close(); }
	  @Override
	  public boolean isEof() throws Exception { return delegate.isEof(); }
	  @Override
	  public boolean isAfterLast() throws Exception { return delegate.isAfterLast(); }
	  @Override
	  public boolean isNull(int cIndex) throws Exception { return cIndex < delegate.getColumnCount() ? delegate.isNull(columnMap[cIndex]) : getObject(cIndex) == null; }
	  @Override
	  public void reset() throws Exception {
		  delegate.reset();
		  columns = null;
	  }

	  /**
	   * Returns the columns for this source including the _cdatasync columns plus
	   * optional _cdatasync_operation and _cdatasync_version columns.
	   */
	  @Override
	  public ColumnDefinition[] getColumns() throws Exception {
	    if (columns == null) {
	    	ColumnDefinition[] src = delegate.getColumns();
		    int newColCnt;

			// Alter origin columns
		    if (this.fullSync) {
		    	newColCnt = src.length + 3;
		    } else if (this.withOperation && !this.ignoreSyncFlag) {
		    	newColCnt = src.length + 5;
		    } else {
		    	newColCnt = src.length + 3;
		    }

		    ColumnDefinition[] colArr = new ColumnDefinition[newColCnt];
		    columnMap = new int[newColCnt];

		    int colVecLen = 0;
		    // colVecLen grows on every pass, so it always equals i. That makes columnMap the
		    // identity for source columns, and visible columns are copied from the same position.
		    for (int i = 0; i < src.length; i++) {
			    // Hidden source columns are replaced by a SyncColumn with the same name and type
			    // details; the flags, though, are all set to false.
			    if (src[i].isHidden()) {
			    	colArr[i] = new SyncColumn(colVecLen, "", "", "", "", src[i].getName(), src[i].getName(), src[i].getSqlType(), src[i].getSubType(), src[i].getColumnSize(), src[i].getPrecision(), src[i].getScale(), false, false, false, false, false, false, false, null, null, null);
			    	columnMap[i] = colVecLen;
			    	colVecLen++;
			    } else {
			    	colArr[colVecLen] = src[colVecLen];
			    	columnMap[i] = colVecLen;
			    	colVecLen++;
			    }
		    }

		    // Add sync view columns
		    if (!this.fullSync || this.ignoreSyncFlag) {
			    SyncColumn cdatasyncActive = new SyncColumn(colVecLen, "", "", "", "", "_cdatasync_active", "_cdatasync_active", Types.BOOLEAN, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
		        SyncColumn cdatasyncStart = new SyncColumn(colVecLen + 1, "", "", "", "", "_cdatasync_start", "_cdatasync_start", Types.TIMESTAMP, 0, 20, 0, 0, false, false, false, true, false, false, false, null, null, null);
		        SyncColumn cdatasyncEnd = new SyncColumn(colVecLen + 2, "", "", "", "", "_cdatasync_end", "_cdatasync_end", Types.TIMESTAMP, 0, 20, 0, 0, false, false, false, true, false, false, false, null, null, null);
			    colArr[colVecLen] = cdatasyncActive;
			    this.activeIndex = colVecLen;
			    columnMap[this.activeIndex] = colVecLen;

			    colArr[colVecLen + 1] = cdatasyncStart;
			    this.startIndex = colVecLen + 1;
			    columnMap[this.startIndex] = colVecLen + 1;

			    colArr[colVecLen + 2] = cdatasyncEnd;
			    this.endIndex = colVecLen + 2;
			    columnMap[this.endIndex] = colVecLen + 2;
			    columns = colArr;
		    } else if ((this.fullSync == true) && !this.ignoreSyncFlag) {
		      SyncColumn op = null;
		      SyncColumn version = null;
		      SyncColumn start = null;

		      op = new SyncColumn(colVecLen, "", "", "", "", "_cdatasync_operation", "_cdatasync_operation", Types.VARCHAR, 0, 100, 0, 0, false, false, false, true, false, false, false, null, null, null);
		      version = new SyncColumn(colVecLen + 1, "", "", "", "", "_cdatasync_version", "_cdatasync_version", Types.VARCHAR, 0, 100, 0, 0, false, false, false, true, false, false, false, null, null, null);
		      start = new SyncColumn(colVecLen + 2, "", "", "", "", "_cdatasync_start", "_cdatasync_start", Types.TIMESTAMP, 0, 20, 0, 0, false, false, false, true, false, false, false, null, null, null);

		      colArr[colVecLen] = op;
		      this.operationIndex = colVecLen;
		      columnMap[this.operationIndex] = colVecLen;
		      colArr[colVecLen + 1] = version;
		      this.versionIndex = colVecLen + 1;
		      columnMap[this.versionIndex] = colVecLen + 1;
		      colArr[colVecLen + 2] = start;
		      this.startIndex = colVecLen + 2;
		      columnMap[this.startIndex] = colVecLen + 2;
		      columns = colArr;
		    }

		    // This condition is the exact case the 5-column count was sized for, so operation and
		    // version land at the last two slots after active/start/end.
		    if (this.withOperation && !this.ignoreSyncFlag && (this.fullSync == false)) {
		      SyncColumn op = null;
		      SyncColumn version = null;

		      op = new SyncColumn(colVecLen + 3, "", "", "", "", "_cdatasync_operation", "_cdatasync_operation", Types.VARCHAR, 0, 100, 0, 0, false, false, false, true, false, false, false, null, null, null);
		      version = new SyncColumn(colVecLen + 4, "", "", "", "", "_cdatasync_version", "_cdatasync_version", Types.VARCHAR, 0, 100, 0, 0, false, false, false, true, false, false, false, null, null, null);

		      colArr[colVecLen + 3] = op;
		      this.operationIndex = colVecLen + 3;
		      columnMap[this.operationIndex] = colVecLen + 3;
		      colArr[colVecLen + 4] = version;
		      this.versionIndex = colVecLen + 4;
		      columnMap[this.versionIndex] = colVecLen + 4;

		      this.columns = colArr;
	    	}
	    }
	    return columns;
	  }

	  /**
	   * Returns the value of the column, read with the column's type.
	   */
	  @Override
	  public Object getObject(int cIndex) throws Exception {
		  // Reads using the declared SQL type of the column, which requires getColumns to have
		  // filled columns.
		  return getConvertedValue(cIndex, columns[cIndex].getSqlType());
	  }

	  /**
	   * Returns the value at the given column range index in this source for the
	   * given type. These are direct forwards to the delegate, except for our
	   * special sync column index.
	   */
	  @Override
	  public Object getConvertedValue(int cIndex, int type) throws Exception {
	    // Indexes are compared in a fixed order. In ignore-sync mode, the operation and version
	    // indexes stay -1, so only active, start and end are handled here. The start column then
	    // returns the key column's value, read with the type that was asked for.
	    if (ignoreSyncFlag) {
	      if (cIndex == activeIndex) {
	        // Dummy active column is always forwarded as true
	        return true;
	      } else if (cIndex == startIndex) {
	        return delegate.getConvertedValue(keyColumnIndex, type);
	      } else if (cIndex == endIndex) {
	        return null;
	      } else {
	         return delegate.getConvertedValue(columnMap[cIndex], type);
	      }
	    } else {
	      if (cIndex == activeIndex) {
	        // Dummy active column is always forwarded as true
	        return true;
	      } else if (cIndex == startIndex) {
	        // Every row gets the time of the read, not a stored start time.
	        return DateValue.now();
	      } else if (cIndex == endIndex) {
	        return null;
	      } else if (cIndex == operationIndex) {
	        // Dummy operation
	        return "I";
	      } else if (cIndex == versionIndex) {
	        return this.versionValue;
	      } else {
	          return delegate.getConvertedValue(columnMap[cIndex], type);
	      }
	    }
	  }

	  @Override
	  public int getColumnCount() { return columns != null ? columns.length : 0; }
	  @Override
	  public int getPosition() throws Exception { return delegate.getPosition(); }
	  @Override
	  public void setOptions(ScanOptions opts) {
		  delegate.setOptions(opts);
	  }

	  /**
	   * Helper method for comparing values in key columns
	   */
	  public static boolean sameValue(String s1, String s2, boolean caseSensitive) {
	    // When case-sensitive, two nulls count as equal and a null compared with a non-null does
	    // not. When not case-sensitive, the decision is left to Strings.equalsIgnoreCase.
	    return caseSensitive
	      ? s1 == null ? s2 == null : s1.equals(s2)
	      : Strings.equalsIgnoreCase(s1, s2);
	  }

	  /**
	   * Returns the position of the first match, or -1 if no column matches. A non-null label is
	   * the only thing compared, so a column whose label differs from its name cannot be found by
	   * name.
	   */
	  public static int findColumn(ColumnDefinition[] metadata, String column, boolean caseSensitive) {
	    int idx = 0;
	    for (ColumnDefinition col : metadata) {
	      // Match on the label when present, otherwise on the name
	      if (col.getLabel() != null) {
	        if (ColumnSyncWrapper.sameValue(column, col.getLabel(), caseSensitive))
	          return idx;
	      } else {
	        if (ColumnSyncWrapper.sameValue(column, col.getName(), caseSensitive))
	          return idx;
	      }
	      idx++;
	    }
	    return -1;
	  }

}
