package RalraTia;

import java.math.BigDecimal;
import java.math.MathContext;

public class AverageFunction implements Aggregator {

	@Override
	public String evaluate(String[] rows, String[] columns) throws QueryException {	
	    if (rows.length == 0)
	    	return null; // the average of no rows is NULL
	    BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < rows.length; i++) {
			// A row that falls back to zero still counts in the divisor, so the rows "4" and "0"
			// average 2, not 4.
			BigDecimal value = Numbers.parseDecimal(rows[i], BigDecimal.ZERO);
			sum = sum.add(value);
		}
		// Bounded precision so averages like 4/3 do not fail on a non-terminating expansion
		return Numbers.formatDecimal(sum.divide(BigDecimal.valueOf(rows.length), MathContext.DECIMAL128));
	}
}
