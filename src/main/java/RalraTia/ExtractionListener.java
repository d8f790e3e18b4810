package RalraTia;

/** Events of a zip extraction. onBodyChunk gets each block of unzipped bytes. */
public interface ExtractionListener {
	/**
	 * Called for each block; bytesDone and percent give the progress reached so far.
	 */
	void onBodyChunk(byte[] data, String name, long bytesDone, int percent);
	void onFlagSet(int attributeIndex, boolean[] isManualValue);
	void onIndex(int rowIndex);
	void onRange(String columnName, int startIndex, int endIndex, String lowerValue, boolean[] isManualValue);
	void onArrayFlags(String[] values, boolean[] isManualValue);
	void onArray(int offset, String[] values);
}
