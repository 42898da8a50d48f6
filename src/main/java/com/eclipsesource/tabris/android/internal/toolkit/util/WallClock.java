/*
 * Wraps System.currentTimeMillis so that callers read the time through an instance.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util;

public class WallClock {

  public long getCurrentTime() {
    return System.currentTimeMillis();
  }
}
