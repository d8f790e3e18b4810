/*
 * Callback that receives an exception passed to onError.
 */
package RalraTia;

public interface ErrorListener { public void onError(Exception ex); }
