/*
 * Report job that records a marker at start when recording is on, and opens its rows by preparing
 * the context query as a SELECT on a new session.
 */
package RalraTia;

class MemoryQueryTask extends ReportJobBase
{
	@Override
	public void onStart() throws Exception
	{
		super.onStart();

		if (recording)
		{
			record(
				128,
				"MEMORYQUERY");
		}
	}

	@Override
	public RowSource openSource() throws Exception
	{
		Session session = connection.openSession(false);
		statement = session.prepare(new CommandSettings(
			new Query(
				context.getQuery().getText(),
				null,
				StatementType.SELECT),
			1));

		return session.execute(statement, arguments, 0);
	}
}
