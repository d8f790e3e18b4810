/*
 * Holds a record's values in a Vector and reads or writes them as one list, so equality and
 * hashing follow the values in order.
 */
package RalraTia;

import java.util.Vector;

/**
 * One record: a list of values, read and written as a list.
 */
public class Record
{
  public Vector<Object> values = new Vector<Object>();

  public void read(ObjectReader objectReader)
  {
    // Values are appended to any already held, so reading twice into one record gives both lists
    // in a row.
    objectReader.beginList();
    while (objectReader.hasNext())
      values.add(objectReader.readValue());
    objectReader.endList();
  }

  public void write(ObjectWriter objectWriter)
  {
    objectWriter.beginList();
    for (Object value : values)
      objectWriter.writeValue(value);
    objectWriter.endList();
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof Record && values.equals(((Record)obj).values);
  }

  @Override
  public int hashCode()
  {
    return values.hashCode();
  }
}
