/*
 * The two lifecycle states that TabrisActivity fires to app-state listeners.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

public enum AppState {
  PAUSE, RESUME
}
