package RalraTia;

/** A target's own form of an aggregate. */
public interface Aggregate {
}
