package RalraTia;

/** The tables a relation provider looks up: those of the metadata store. */
public class Catalog {

	private final MetadataStore store;

	/**
	 * Holds no tables of its own; every lookup goes to the store.
	 */
	public Catalog(MetadataStore store) {
		this.store = store;
	}

	/** The table of that name, without case. */
	public ReportRequestSpec getTable(String name) throws QueryException {
		return store.getTable(name);
	}
}
