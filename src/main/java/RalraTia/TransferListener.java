/*
 * Declares fourteen callbacks of a transfer; an implementation must supply every one, since none
 * has a default body.
 */
package RalraTia;

/** Events of an HTTP transfer. onDataChunk gets each block of the response body (direction 1). */
public interface TransferListener {
	/**
	 * bytesSoFar is a long, so a count past the int range still fits; percent stays an int.
	 */
	void onDataChunk(int direction, long bytesSoFar, int percent, byte[] data);
	void onStatusText(int statusIndex, String text);
	void onNamedEntry(String name, int startIndex, String value);
	void onWarning(int code, String value);
	void onCode(int codeSequenceIndex);
	void onError(int code, String value);
	void onPair(String key, String value);
	void onTriple(int first, String key, String value);
	void onFlags(String key, boolean[] isManualValue);
	void onRecord(String headerTag, String headerMarker, String subTagStartId, String subTagEndId, String customContent, boolean isManualValue);
	/**
	 * The byte form of onRecord: headerTag arrives as raw bytes, customContent is not passed, and
	 * the single flag becomes an array.
	 */
	void onBinaryRecord(byte[] headerTag, String headerMarker, String subTagStartId, String subTagEndId, boolean[] isManualValue);
	void onText(String text);
	void onCount(int count);
	void onEntry(String columnName, int rowIndex, String rowValue);
}
