package com.eclipsesource.tabris.android.internal.toolkit;

import android.view.KeyEvent;

/**
 * Key listeners are asked in order of adding. The first one to return true stops the rest.
 */
public interface IKeyEventListener {

  /**
   * Returns true when the key was handled, so that the activity does nothing more with it.
   */
  boolean onKeyEvent( KeyEvent event );
}
