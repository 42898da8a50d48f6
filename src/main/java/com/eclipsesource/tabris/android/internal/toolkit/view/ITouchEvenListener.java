/*
 * A callback that receives each MotionEvent passed on to it.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.view.MotionEvent;

public interface ITouchEvenListener {

  void onTouchEvent( MotionEvent event );
}
