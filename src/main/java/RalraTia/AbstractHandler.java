/*
 * Base for handlers that sit in the filter chain with an empty bind, leaving acceptance, result
 * creation and handling to subclasses.
 */
package RalraTia;

public abstract class AbstractHandler extends FilterNode implements Processor
{
	@Override
	protected void bind(FilterNode previous) {}

	public abstract boolean accepts(boolean isRequest);
	public abstract HandlerResult createResult(boolean isRequest);
	public abstract void handle(HandlerContext context) throws Exception;
}
