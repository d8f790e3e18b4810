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
	public RowSource buildQuery() throws Exception
	{
		QueryPlanner plan = source.createPlanner(false);
		statement = plan.prepare(new QueryStep(
			new QueryStatement(
				context.getQuery().getText(),
				null,
				StatementType.SELECT),
			1));

		return plan.execute(statement, arguments, 0);
	}
}
