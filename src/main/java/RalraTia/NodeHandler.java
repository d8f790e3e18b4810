package RalraTia;

/**
 * Receives the node events a CompositeNode dispatches.
 */
public interface NodeHandler
{
  /**
   * Called once per event; packet carries that event's data.
   */
  void onNode(NodeSource source, int rowCount, String path, int nodeType, int nodeFlags, int chunkFlags, NodePacket packet);
}
