package RalraTia;

/** When a response parser hands on its rows: as each one closes while the text comes in, or at the end. */
public enum ParseMode {
	INCREMENTAL,
	DOCUMENT
}
