package RalraTia;

/**
 * The rows from position start to position end, from 0, both included. The two bounds by value that the
 * constructor also takes are given by no caller and are not kept.
 */
public class RangeSpec {

	/**
	 * Both bounds are included, e.g. 0 and 9 cover the first ten rows.
	 */
	private final int start;
	private final int end;

	public RangeSpec(int start, int end, Object startValue, Object endValue) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
