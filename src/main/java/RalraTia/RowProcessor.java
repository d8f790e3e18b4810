package RalraTia;

class RowProcessor extends RowHandlerBase
{
	@Override
	protected void processResult(
		RowSource rows)
	throws Exception
	{
		reportAffectedRows(rows);
	}
}
