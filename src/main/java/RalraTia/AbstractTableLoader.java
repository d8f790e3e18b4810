/*
 * Runs a query through a data connection, first creating any table the query names that the
 * session's catalog lacks, using column metadata read from the connection. execute binds the
 * connection, query, parameter list and a newly opened session from the QueryParameters, then
 * validates, ensures the tables, runs the query and hands the row source to the subclass's
 * processResult. fillRows and reportAffectedRows are helpers a subclass can call there to push
 * rows or the affected count back into the same context. Each execute opens its own session and
 * closes it at the end, so every call rebinds all state.
 */
package RalraTia;

import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;

public abstract class AbstractTableLoader
  implements ResultProcessor
{
  /**
   * All six fields are set by bindContext from the QueryParameters given to execute, and the
   * session it opens lives only until execute's finally block.
   */
  protected DataConnection connection;
  protected Query query;
  protected ParameterList parameters;
  protected SchemaReader schemaReader;
  protected Session session;
  protected QueryParameters context;

  @Override
  public String getDescription()
  {
    return null;
  }

  @Override
  public void execute(QueryParameters parameters) throws QueryException
  {
    PreparedCommand stmt = null;
    RowSource result = null;

    // bindContext runs outside the try, so its QueryException reaches the caller as thrown and the
    // cleanup below is skipped; that cleanup depends on the session bindContext opens last.
    bindContext(parameters);

    try
    {
      validate();
      // Absent tables are created before the statement is prepared, so the main query runs only
      // after each referenced table exists.
      processQueryTables();
      CommandSettings executionSettings = new CommandSettings(this.query, 1);

      stmt = this.session.prepare(executionSettings);
      result = this.session.execute(stmt, this.parameters, 0);
      processResult(result);
    } catch (Exception ex) {
      throw Errors.toQueryException(ex, QueryLanguage.CORE);
    } finally {
      // failures while releasing resources are ignored
      if (result != null) {
        try { result.close(); } catch (Exception ex) {
        }
      }
      if (stmt != null) {
        try { stmt.close(); } catch (Exception ex) {
        }
      }
      // The row source is closed before its statement and the session last, and the session is
      // closed on every path through the try.
      try { this.session.close(); } catch (Exception ex) {
      }
    }

  }

  /**
   * Receives the open row source from execute, which closes it right after this returns, so
   * subclasses must finish reading it here.
   */
  protected abstract void processResult(RowSource result)
    throws Exception;

  /**
   * Runs first inside execute's try; the default accepts everything, and an override can throw
   * QueryException to stop before any table is created or query run.
   */
  protected void validate()
    throws QueryException
  {
  }

  protected void bindContext(QueryParameters parameters)
    throws QueryException
  {
    this.context = parameters;
    this.connection = ((DataConnection)parameters.getObject("connection"));
    this.query = ((Query)parameters.getObject("query"));
    this.parameters = ((ParameterList)parameters.getObject("parameters"));
    // Shares the bound connection and is used only by ensureTable to read the columns of a table
    // that must be created.
    this.schemaReader = new SchemaReader(this.connection, null);
    try {
      this.session = this.connection.openSession(false);
    } catch (Exception ex) {
      throw Errors.toQueryException(ex, QueryLanguage.CORE);
    }
  }

  protected void processQueryTables()
    throws QueryException
  {
    // A MultiTableStatement contributes each of its tables; any other query contributes its single
    // table.
    SelectQuery select = this.query.getQuery();

    if ((select instanceof MultiTableStatement)) {
      for (TableRef table : ((MultiTableStatement)select).getTables())
        ensureTable(table);
    }
    else
      ensureTable(select.getTable());
  }

  /**
   * Streams result rows into the context's output. Labels are lowercased into a label-to-index
   * map, so columns labeled Id and Name give {id=0, name=1}; a null result or a null column array
   * emits nothing.
   */
  protected void fillRows(RowSource result)
    throws Exception
  {
    if (result == null) {
      return;
    }
    ColumnDefinition[] columns = result.getColumns();
    if (columns == null) {
      return;
    }

    HashMap columnIndexes = new HashMap();
    for (int i = 0; i < columns.length; ++i)
      columnIndexes.put(columns[i].getLabel().toLowerCase(), i);
    ReportResponse response = this.context.getOutput();
    response.setUseHeaderMap(true);

    while (result.next())
    {
      // Each row is a fresh Vector presized to the column count so set(i) can fill it by index;
      // the same index map is set on the response before every row, then emitRow publishes it.
      Vector row = new Vector(columns.length);
      row.setSize(columns.length);
      response.setColumns(columnIndexes);
      for (int i = 0; i < columns.length; ++i)
        row.set(i, (String)result.getConvertedValue(i, Types.VARCHAR));
      response.setRow(row);

      this.context.emitRow();
    }
  }

  protected void reportAffectedRows(RowSource result)
    throws Exception
  {
    if (result == null) {
      return;
    }
    int affectedRows = result.getAffectedRows();
    this.context.put("@affectedrows", 
      affectedRows + "");
    this.context.emitRow();
  }

  private void ensureTable(TableRef table)
    throws QueryException
  {
    // A table already present in the session's catalog is left untouched, whatever its columns.
    if (!TableCatalog.exists(this.session, table))
    {
      PreparedCommand stmt = null;
      RowSource result = null;
      try
      {
        // Columns are read for the table's name in the connection's current catalog and schema;
        // the definition text built from them is parsed into a Query and run with no parameters.
        ColumnDefinition[] columns = this.schemaReader.getColumns(this.connection.getCatalog(), this.connection
          .getSchema(), 
          table.getName(), 
          null);
        String xml = buildSchemaXml(table, columns);
        Query query = Query.parse(xml);

        CommandSettings executionSettings = new CommandSettings(query, 1);

        stmt = this.session.prepare(executionSettings);
        result = this.session.execute(stmt, null, 0);
      } catch (Exception ex) {
        throw Errors.toQueryException(ex, QueryLanguage.CORE);
      } finally {
        // failures while releasing resources are ignored
        if (result != null) {
          try { result.close(); } catch (Exception ex) {
          }
        }
        if (stmt != null) {
          try { stmt.close(); } catch (Exception ex) {
          }
        }
      }
    }
  }

  /**
   * Builds table-definition text with CreateTableBuilder: size and scale become strings, so size
   * 50 and scale 0 give "50" and "0", and the SQL type code is turned into a name by DataTypes.
   */
  private static String buildSchemaXml(TableRef table, ColumnDefinition[] fields)
    throws Exception
  {
    CreateTableBuilder schema = CreateTableBuilder.create();

    schema.setOption(new TableOption(null));
    schema.setTable(table);

    CloneableArrayList columns = new CloneableArrayList();
    for (int i = 0; i < fields.length; ++i)
    {
      ColumnDefinition field = fields[i];

      ColumnSpec column = new ColumnSpec();
      column.name = field.getName();
      column.size = ("" + field.getColumnSize());
      column.scale = ("" + field.getScale());
      column.dataType = DataTypes.getName(field.getSqlType());
      column.primaryKey = field.isPrimaryKey();
      column.nullable = field.isNullable();

      columns.add(column);
    }
    schema.setColumns(columns);

    return schema.toSql();
  }
}
