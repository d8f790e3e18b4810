/*
 * A leaf of a schema tree for one field, of kind 1, with its data type, maximum length (also given
 * as its size), scale, name and minimum count, all set through setters.
 */
package RalraTia;

/**
 * A leaf of a schema tree: one field with its data type and limits.
 */
public class FieldDefinition extends Node
{
  private int dataType;
  private int maxLength;
  private int scale;
  private String name = "";
  private int minOccurs = 1;

  @Override
  public int getType() { return 1; }

  @Override
  public int getSize() { return maxLength; }

  public void setType(int dataType) { this.dataType = dataType; }

  public void setMaxLength(int maxLength) { this.maxLength = maxLength; }

  public void setScale(int scale) { this.scale = scale; }

  public void setName(String name) { this.name = name; }

  public void setMinOccurs(int minOccurs) { this.minOccurs = minOccurs; }

  @Override
  public boolean isSameAs(Node o)
  {
    if (!super.isSameAs(o))
      return false;
    // This is reached only when the type and path match, so both nodes are of kind 1. They are the
    // same only if all five attributes also agree.
    FieldDefinition f = (FieldDefinition)o;
    return dataType == f.dataType && maxLength == f.maxLength && scale == f.scale
      && name.equals(f.name) && minOccurs == f.minOccurs;
  }
}
