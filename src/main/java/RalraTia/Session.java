package RalraTia;

/** A session on the local table store. */
public class Session {
}
