package RalraTia;

/** When a response parser hands on its rows: as each one closes, while the text comes in. */
public enum ParseMode {
	INCREMENTAL
}
