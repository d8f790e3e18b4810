/*
 * Table loader whose result handling only reports the affected rows of the row source.
 */
package RalraTia;

class RowProcessor extends AbstractTableLoader
{
	@Override
	protected void processResult(
		RowSource rows)
	throws Exception
	{
		reportAffectedRows(rows);
	}
}
