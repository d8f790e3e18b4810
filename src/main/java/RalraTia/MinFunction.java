/*
 * Aggregator returning the smallest argument as a decimal string; each argument is parsed with
 * zero as its fallback, so 5, -2 and 7 give -2 and no arguments give zero.
 */
package RalraTia;

import java.math.BigDecimal;

public class MinFunction
  implements Aggregator
{
  @Override
  public String evaluate(String[] args, String[] context)
    throws QueryException
  {
    BigDecimal min = BigDecimal.ZERO;
    for (int i = 0; i < args.length; ++i) {
      BigDecimal arg = Numbers.parseDecimal(args[i], BigDecimal.ZERO);
      if (i == 0)
        min = arg;
      else {
        min = min.min(arg);
      }
    }
    return Numbers.formatDecimal(min);
  }
}
