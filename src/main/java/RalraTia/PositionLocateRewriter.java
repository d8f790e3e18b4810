/*
 * Rewrites a two-argument POSITION function call into LOCATE with the same arguments, keeping any
 * alias. canRewrite checks the node type and argument count; rewrite itself checks only the name,
 * returning any other node as given.
 */
package RalraTia;

final class PositionLocateRewriter
  implements ExpressionRewriter
{
  @Override
  public FilterNode rewrite(SelectItem node)
    throws Exception
  {
    if (!Strings.equalsIgnoreCase("POSITION", node.getName()))
      return node;
    FunctionCall func = (FunctionCall)node;
    FunctionCall newFunc;
    if (node.hasAlias()) {
      newFunc = new FunctionCall("LOCATE", func.getAlias(), func.getArguments());
    } else {
      newFunc = new FunctionCall("LOCATE", func.getArguments());
    }
    return newFunc;
  }

  @Override
  public boolean canRewrite(SelectItem node) {
    if (!(node instanceof FunctionCall))
      return false;
    FunctionCall func = (FunctionCall)node;
    return (Strings.equalsIgnoreCase("POSITION", func.getName())) && 2 == func.getArguments().size();
  }
}
