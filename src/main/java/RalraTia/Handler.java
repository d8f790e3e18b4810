package RalraTia;

public interface Handler
{
  void handle(Request request)
    throws Exception;
}
