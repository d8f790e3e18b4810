package RalraTia;

/**
 * The data carried with a node event.
 */
public interface NodePacket
{
}
