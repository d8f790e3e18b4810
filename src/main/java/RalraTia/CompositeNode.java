/*
 * A node of type code 2 holding an ordered list of child nodes and a list of handlers. Its size is
 * the sum of its children's sizes, addField appends a FieldDefinition child numbered after the
 * current children, dispatch forwards one node event to each handler in the order added, and
 * isSameAs compares the whole child structure recursively.
 */
package RalraTia;

import java.util.Vector;

public class CompositeNode extends Node
{
  private Vector children = new Vector();

  private Vector handlers = new Vector();

  @Override
  public int getType()
  {
    return 2;
  }

  @Override
  public int getSize() {
    int len = 0;
    for (int i = 0; i < this.children.size(); ++i)
      len += ((Node)this.children.get(i)).getSize();
    return len;
  }

  public int getChildCount() {
    return this.children.size();
  }

  /**
   * An index past the last child returns null instead of throwing.
   */
  public Node getChild(int index) {
    return (index < this.children.size()) ? (Node)this.children.get(index) : null;
  }

  public void addHandler(NodeHandler handler) { this.handlers.add(handler); }

  public void addChild(Node child) {
    this.children.add(child);
  }

  public void addField(int type, int maxLength, int scale, boolean nullable) {
    addField(type, maxLength, scale, nullable, "");
  }

  /**
   * The new field's path is this node's path plus its 1-based position, so adding to a node at
   * path r that has two children gives r.3; nullable fields get minOccurs 0.
   */
  public void addField(int type, int maxLength, int scale, boolean nullable, String name)
  {
    FieldDefinition fd = new FieldDefinition();
    fd.setPath(getPath() + '.' + (getChildCount() + 1));
    fd.setType(type);
    fd.setMaxLength(maxLength);
    fd.setScale(scale);
    fd.setName(name);
    if (nullable) {
      fd.setMinOccurs(0);
    }
    addChild(fd);
  }

  public void dispatch(NodeSource connection, int rowCount, String path, int nodeType, int nodeFlags, int chunkFlags, NodePacket packet)
  {
    for (int i = 0; i < this.handlers.size(); ++i)
      ((NodeHandler)this.handlers.get(i)).onNode(connection, rowCount, path, nodeType, nodeFlags, chunkFlags, packet);
  }

  @Override
  public boolean isSameAs(Node o)
  {
    // Matches only another type-2 node that passes the base comparison and has the same number of
    // children, with each pair equal in type and isSameAs, position by position.
    boolean same = true;

    if (o.getType() != 2)
      return false;

    same = (same) && (super.isSameAs(o));

    CompositeNode that = (CompositeNode)o;

    Vector arr1 = this.children;
    Vector arr2 = that.children;

    if (arr1 == null)
      arr1 = new Vector();
    if (arr2 == null) {
      arr2 = new Vector();
    }
    same = (same) && (arr1.size() == arr2.size());
    if (!same)
      return false;

    for (int i = 0; i < arr1.size(); ++i) {
      Node c1 = (Node)arr1.get(i);
      Node c2 = (Node)arr2.get(i);
      same = (same) && (c1.getType() == c2.getType()) && (c1.isSameAs(c2));
      if (!same)
        return false;
    }
    
    return same;
  }
}
