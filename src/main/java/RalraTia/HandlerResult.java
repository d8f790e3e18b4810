package RalraTia;

/** The result a pipeline handler creates. */
public class HandlerResult {
}
