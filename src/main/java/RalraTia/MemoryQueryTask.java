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
		Session plan = connection.openSession(false);
		statement = plan.prepare(new CommandSettings(
			new Query(
				context.getQuery().getText(),
				null,
				StatementType.SELECT),
			1));

		return plan.execute(statement, arguments, 0);
	}
}
