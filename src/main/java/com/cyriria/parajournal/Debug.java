/*
 * Thin wrappers around android.util.Log at info, error, debug, verbose and warning levels; the
 * error method also reports the message to AnalyticsLogger.
 */
package com.cyriria.parajournal;

import android.content.Context;
import android.util.Log;

public class Debug
{
  private static final boolean allowLog = true;
  
  /*
   * Info messages
   */
  public static void i(String _tag, String _string)
  {
    Log.i(_tag, _string);
  }
  
  /*
   * Exception messages
   */
  public static void e(String _tag, String _string, Context _context)
  {
    Log.e(_tag, _string);
    // With no context the error goes to logcat only; with one, the application object must be a
    // ParaJournalApp or the cast throws ClassCastException.
    if(_context != null)
    {
      ParaJournalApp pj_app = (ParaJournalApp)_context.getApplicationContext();
      com.cyriria.parajournal.utilities.AnalyticsLogger.logError(_tag, _string, pj_app);
    }
    
  }
  
  /*
   * Debug message
   */
  public static void d(String _tag, String _string)
  {
    Log.d(_tag, _string);
  }
  
  /*
   * Verbose messages
   */
public static void v(String _tag, String _string)
{
  Log.v(_tag, _string);
}
  
  /*
   * Warning messages
   */
  public static void w(String _tag, String _string)
  {
    Log.w(_tag, _string);
  }
}
