package RalraTia;

/** A step that takes the rows of a response, one at a time. */
public interface ResultProcessor extends QueryExecutable {

	/**
	 * By default each row goes to onDetail, which ignores it.
	 */
	default void processResponse(ReportResponse response) throws QueryException {
		onDetail(response);
	}

	default void onDetail(ReportResponse detail) throws QueryException {
	}

	default String getLabel() {
		// The label defaults to the description, which defaults to the simple class name.
		return getDescription();
	}

	default String getDescription() {
		return getClass().getSimpleName();
	}
}
