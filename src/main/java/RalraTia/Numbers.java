package RalraTia;

import java.math.BigDecimal;

/** Decimal helpers of the aggregate functions. */
public final class Numbers {

	/** The decimal value of the text, or the default for null, empty or non-numeric text. */
	public static BigDecimal parseDecimal(String text, BigDecimal dflt) {
		try {
			// Surrounding spaces are trimmed; empty text throws and so gives the default.
			return text == null ? dflt : new BigDecimal(text.trim());
		} catch (NumberFormatException ex) {
			return dflt;
		}
	}

	/** The value as plain text, without exponent. */
	public static String formatDecimal(BigDecimal value) {
		// E.g. 1E+3 prints as 1000.
		return value.toPlainString();
	}
}
