package RalraTia;

/** The owner a parsed statement reports to. */
public interface QueryCallback {
}
