package RalraTia;

/** One row's columns on their way through a Handler. */
public class ColumnBatch
{
	/**
	 * Public fields set directly by each stage; both are null until set.
	 */
	public ColumnDefinition[] inputs, outputs;
}
