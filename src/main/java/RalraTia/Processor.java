package RalraTia;

/** A step of a handler pipeline. */
public interface Processor {
}
