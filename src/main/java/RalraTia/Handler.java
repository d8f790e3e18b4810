/*
 * Callback that receives one ColumnBatch per call and may throw any exception.
 */
package RalraTia;

public interface Handler
{
  void handle(ColumnBatch batch)
    throws Exception;
}
