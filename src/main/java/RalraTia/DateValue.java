package RalraTia;

import java.time.LocalDate;

/** A calendar date, read from text such as 2024-03-05 (a time after the date is left out). */
public class DateValue {

	private int year;
	private int month;
	private int day;

	public static DateValue now() {
		// LocalDate.toString gives yyyy-MM-dd, which parse reads back.
		return parse(LocalDate.now().toString());
	}

	public static DateValue parse(String text) {
		return new DateValue().assign(text);
	}

	/** Sets this date from the text, and returns it. */
	public DateValue assign(String text) {
		// Only the first 10 characters are read: "2024-03-05T10:00" gives 2024-03-05, and shorter
		// text throws.
		LocalDate date = LocalDate.parse(text.trim().substring(0, 10));
		year = date.getYear();
		month = date.getMonthValue();
		day = date.getDayOfMonth();
		return this;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}
