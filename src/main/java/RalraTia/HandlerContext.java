package RalraTia;

/** What a pipeline handler works on. */
public class HandlerContext {
}
