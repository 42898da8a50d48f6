/*
 * Sends a timeout notification to the remote object after a period with no touches. start
 * schedules a runnable on the display view after delay milliseconds. Each touch event while
 * running cancels and reschedules it, which restarts the countdown. cancel stops both the pending
 * run and further restarts.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.VisibleForTesting;
import android.view.MotionEvent;
import android.view.View;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

public class InactivityTimer implements ITouchEvenListener {

  private final TabrisActivity activity;
  /**
   * Stays true after the timeout fires, so a later touch arms the timer again until cancel is
   * called.
   */
  private boolean running;
  private long delay;
  private TimerRunnable timerRunnable;
  private View display;

  public InactivityTimer(TabrisActivity activity) {
    this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
    this.display = activity.findViewById(R.id.display);
    this.timerRunnable = new TimerRunnable();
  }

  public void start() {
    running = true;
    // Runs on the UI thread at the first animation frame after the delay. delay is read on every
    // start, so setDelay also affects restarts caused by later touches.
    display.postOnAnimationDelayed(timerRunnable, delay);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void cancel() {
    running = false;
    display.removeCallbacks(timerRunnable);
  }

  @Override
  public void onTouchEvent(MotionEvent event) {
    if(running) {
      cancel();
      start();
    }
  }

  public void setDelay(long delay) {
    this.delay = delay;
  }
  
  public long getDelay() {
    return delay;
  }
  
  @VisibleForTesting
  void setDisplay(View display) {
    this.display = display;
  }
  
  private class TimerRunnable implements Runnable {
    @Override
    public void run() {
      RemoteObject remoteObject = activity.getRemoteObject(InactivityTimer.this);
      if( remoteObject != null ) {
        remoteObject.notify("timeout");
      }
    }
  }

}
