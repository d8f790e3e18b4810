package RalraTia;

/** Rewrites a select item into the form a target's SQL dialect takes. */
public interface ExpressionRewriter {

	/** The rewritten item; called once canRewrite gave true. */
	FilterNode rewrite(SelectItem node) throws Exception;

	/**
	 * Checked first; rewrite is only called for a node this accepts.
	 */
	boolean canRewrite(SelectItem node);
}
