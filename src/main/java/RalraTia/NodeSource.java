package RalraTia;

/**
 * Where node events come from.
 */
public interface NodeSource
{
}
