/*
 * Parses and holds a COMMIT statement with an optional name; resolving it does nothing, and
 * cloning copies the name along with the base query state.
 */
package RalraTia;

public class CommitStatement extends SelectQuery
{
  private String name;

  public CommitStatement(QueryCallback queryCallback)
  {
    super(queryCallback);
  }

  @Override
  public void resolve(ResolveContext context) throws Exception
  {
  }

  /**
   * Accepts COMMIT alone or COMMIT followed by exactly one token, taken as the name; any further
   * token raises a parse error, so COMMIT a b fails on b.
   */
  public CommitStatement(SqlTokenizer parser, QueryCallback queryCallback)
    throws Exception
  {
    super(queryCallback);

    parser.expect("COMMIT");
    Token token = parser.nextToken();
    if (!token.isEnd()) {
      this.name = token.value;
      token = parser.nextToken();
      if (!token.isEnd())
        throw ParseErrors.create("Unexpected token encountered: [{0}].", token.value);
    }
  }

  public String getName()
  {
    return this.name;
  }

  @Override
  public Object clone()
  {
    CommitStatement result = new CommitStatement(null);
    result.copyFrom(this);
    return result;
  }

  @Override
  protected void copyFrom(SelectQuery stmtSrc) {
    super.copyFrom(stmtSrc);
    this.name = ((CommitStatement)stmtSrc).getName();
  }
}
