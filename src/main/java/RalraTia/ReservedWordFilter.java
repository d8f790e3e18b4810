/*
 * Aggregate provider that declines any function whose name matches an entry in
 * FunctionNames.excludedNames, ignoring case, and accepts all others; both create methods return
 * null, so it never builds an aggregate itself.
 */
package RalraTia;

class ReservedWordFilter
  implements AggregateProvider
{
  @Override
  public boolean supports(TableRef table, FunctionCall agg, boolean guessType)
  {
    for (int i = 0; i < FunctionNames.excludedNames.length; ++i) {
      if (Strings.equalsIgnoreCase(agg.getName(), FunctionNames.excludedNames[i]))
      {
        return false;
      }
    }
    return true;
  }

  @Override
  public Aggregate createAggregate(FunctionCall aggregateFunc, boolean guessType)
    throws Exception
  {
    return null;
  }

  @Override
  public Aggregate createColumnAggregate(String columnName, int dataType, String value) {
    return null;
  }
}
