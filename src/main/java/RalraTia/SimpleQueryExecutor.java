/*
 * Report job that opens its rows with a QueryRunner on its connection with setMaxRows(0), first
 * creating the configured folder when one is set; rows pass through unwrapped.
 */
package RalraTia;

class SimpleQueryExecutor extends ReportJobBase
{
  @Override
  protected void setUp()
    throws Exception
  {
  }

  @Override
  protected RowSource wrapRows(RowSource result)
    throws Exception
  {
    return result;
  }

  @Override
  public RowSource openSource() throws Exception
  {
    String folderPath = this.settings.getOptions().getFolder();
    if (!Strings.isEmpty(folderPath))
    {
      Directories.create(folderPath, false);
    }
    
    return new QueryRunner(this.connection,null).setMaxRows(0).open();
  }
}
