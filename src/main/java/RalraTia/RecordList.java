/*
 * Ordered list of Record objects that reads and writes itself as a single list through
 * ObjectReader and ObjectWriter, with each record handling its own fields, and compares equal to
 * another list holding the same records in any order.
 */
package RalraTia;

import java.util.Vector;

class RecordList
{
  public Vector<Record> records = new Vector<Record>();

  /**
   * Appends to the existing records instead of replacing them, so reading into a non-empty list
   * keeps its earlier entries.
   */
  public void read(ObjectReader objectReader)
  {
    objectReader.beginList();
    while (objectReader.hasNext())
    {
      Record record = new Record();
      record.read(objectReader);
      records.add(record);
    }
    objectReader.endList();
  }

  public void write(ObjectWriter objectWriter)
  {
    objectWriter.beginList();
    for (int i = 0; i < records.size(); ++i)
      records.get(i).write(objectWriter);
    objectWriter.endList();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof RecordList))
      return false;
    if (this == obj)
      return true;
    RecordList rl = (RecordList)obj;
    int sz = records.size();
    // Lists of different lengths never match, and equal lengths let both sides be scanned over the
    // same index range.
    if (sz != rl.records.size())
      return false;
    // order-independent comparison: every record must appear somewhere in the other list, each match used once
    boolean[] used = new boolean[sz];
    for (int i = 0; i < sz; ++i) {
      Record r = records.get(i);
      boolean found = false;
      for (int j = 0; j < sz; ++j) {
        if (!used[j] && r.equals(rl.records.get(j))) {
          used[j] = found = true;
          break;
        }
      }
      if (!found)
        return false;
    }
    return true;
  }
}
