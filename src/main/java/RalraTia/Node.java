package RalraTia;

/**
 * A node of a schema tree, named by its dotted path.
 */
public abstract class Node
{
  private String path = "";

  /** The node kind: 1 field, 2 composite. */
  public abstract int getType();

  public abstract int getSize();

  public String getPath() { return path; }

  public void setPath(String path) { this.path = path; }

  public boolean isSameAs(Node o)
  {
    // Kind and path must both match; subclasses then compare their own fields.
    return getType() == o.getType() && getPath().equals(o.getPath());
  }
}
