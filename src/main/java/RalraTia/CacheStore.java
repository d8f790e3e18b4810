package RalraTia;

import java.util.Hashtable;

/** Values a service keeps between its requests, such as the account ids. */
public class CacheStore extends Hashtable<String, Object> {
}
