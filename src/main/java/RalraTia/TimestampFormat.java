package RalraTia;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Formats the moment it was made.
 */
public class TimestampFormat
{
	/**
	 * Taken once, in the default zone, so every format of one instance shows the same moment.
	 */
	private final ZonedDateTime time = ZonedDateTime.now();

	public String format(String pattern) { return DateTimeFormatter.ofPattern(pattern).format(time); }

	/** The zone offset as xsd:dateTime writes it: +02:00 or Z. */
	public String offset() { return format("XXX"); }
}
