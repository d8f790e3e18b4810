package RalraTia;

/** Named values that can be listed. */
public interface PairSource {
	String[] getKeys();
	String getValue(String key);
}
