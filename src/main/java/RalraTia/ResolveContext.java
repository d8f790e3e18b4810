package RalraTia;

/** What a statement is resolved against before it runs. */
public class ResolveContext {
}
