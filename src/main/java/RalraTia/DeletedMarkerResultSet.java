/*
 * Wraps a RowSource and appends one boolean column after the delegate's columns, which reads as
 * false in every row. Navigation, affected rows and callbacks go straight to the delegate; a
 * column index equal to the delegate's column count is answered here without consulting the
 * delegate.
 */
package RalraTia;

import java.sql.Types;

public class DeletedMarkerResultSet
  implements RowSource
{
  private RowSource delegate;
  private ColumnDefinition[] columns;

  public DeletedMarkerResultSet(RowSource delegate)
  {
    this.delegate = delegate;
  }

  @Override
  public boolean previous() throws Exception
  {
    return this.delegate.previous();
  }

  @Override
  public boolean next()
    throws Exception
  {
    return this.delegate.next();
  }

  @Override
  public boolean isNull(int arrayIndex) throws Exception
  {
    // The index equal to the delegate's column count is the added column, so with 3 real columns
    // index 3 never reports null.
    if (arrayIndex == this.delegate.getColumnCount()) {
      return false;
    }
    return this.delegate.isNull(arrayIndex);
  }

  @Override
  public void close() throws Exception
  {
    this.delegate.close();
    this.columns = null;
  }

  @Override
  public ColumnDefinition[] getColumns() throws Exception
  {
    // The widened array is built on first call and cached until close; with 4 delegate columns it
    // has 5 entries, the added one at index 4.
    if (this.columns == null)
    {
      ColumnDefinition[] originalColumns = this.delegate.getColumns();

      int cCount = originalColumns.length;
      ColumnDefinition[] newColumns = new ColumnDefinition[cCount + 1];
      for (int i = 0; i < cCount; ++i)
      {
        newColumns[i] = originalColumns[i];
      }

      // extra trailing column flagging rows as not deleted
      newColumns[cCount] = new SyncColumn(cCount, "", "", "", "", 
        "_cdatasync_deleted", "_cdatasync_deleted", Types.BOOLEAN, 0, 0, 0, 0, 
        false, false, false, true, false, false, false, null, null, null);
 
      this.columns = newColumns;
    }
    return this.columns;
  }

  @Override
  public Object getObject(int arrayIndex) throws Exception
  {
    if (arrayIndex == this.delegate.getColumnCount()) {
      return false;
    }
    return this.delegate.getObject(arrayIndex);
  }

  @Override
  public Object getConvertedValue(int arrayIndex, int targetType)
    throws Exception
  {
    // The added column yields Boolean false whatever target type is requested.
    if (arrayIndex == this.delegate.getColumnCount()) {
      return false;
    }
    return this.delegate.getConvertedValue(arrayIndex, targetType);
  }

  @Override
  public int getColumnCount() {
    // Includes the added column, so this is one more than the delegate's count.
    return this.delegate.getColumnCount() + 1;
  }

  @Override
  public int getAffectedRows() throws Exception
  {
    return this.delegate.getAffectedRows();
  }

  @Override
  public void setCallback(RowCallback callback) {
    this.delegate.setCallback(callback);
  }
}
