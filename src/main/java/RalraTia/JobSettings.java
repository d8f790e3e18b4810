package RalraTia;

/** The settings of a job. */
public class JobSettings {

	/**
	 * One Options per settings, shared with every caller of getOptions.
	 */
	private final Options options = new Options();

	public Options getOptions() {
		return options;
	}

	/**
	 * The data folder to create (null or empty: none), and the columns to add to the rows: the deleted
	 * marker, and the sync columns when a key column is named (see ColumnSyncWrapper for the flags).
	 */
	public static class Options {
		public String folder;
		public boolean markDeleted;
		public String syncKey;
		public boolean withOperation;
		public boolean caseSensitive;
		public boolean ignoreSync;
		public boolean fullSync;

		/**
		 * Same as reading folder directly.
		 */
		public String getFolder() {
			return folder;
		}
	}
}
