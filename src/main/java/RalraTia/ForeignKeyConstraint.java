/*
 * Foreign-key constraint pairing its column list with the referenced table; the columns are also
 * passed to the base Constraint, but setColumns replaces only this class's field.
 */
package RalraTia;

public class ForeignKeyConstraint extends Constraint
{
  private final TableRef referencedTable;
  private CloneableArrayList<SelectItem> columns;

  public ForeignKeyConstraint(CloneableArrayList<SelectItem> columns, TableRef referencedTable)
  {
    super(ConstraintType.FOREIGN_KEY, columns);
    this.referencedTable = referencedTable;
    this.columns = columns;
  }

  public void setColumns(CloneableArrayList<SelectItem> columns)
  {
    this.columns = columns;
  }

  public CloneableArrayList<SelectItem> getColumns()
  {
    return this.columns;
  }

  public TableRef getReferencedTable()
  {
    return this.referencedTable;
  }
}
