/*
 * Maps "error", "warn" and "info" to the Android log levels of those names; any other level, such
 * as "log" or "debug", is logged as debug under the tag "console".
 */
package com.eclipsesource.tabris.android.internal.javascript;

import android.util.Log;

/**
 * Writes the script's console output to the Android log.
 */
public class Console {

  static final String TAG = "console";

  public void log( String level, String message ) {
    switch( level ) {
      case "error":
        Log.e( TAG, message );
        break;
      case "warn":
        Log.w( TAG, message );
        break;
      case "info":
        Log.i( TAG, message );
        break;
      default:
        Log.d( TAG, message );
        break;
    }
  }
}
