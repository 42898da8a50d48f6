/*
 * Sends a Run notification to the remote object after a delay, optionally repeating. start cancels
 * any pending run and posts a new TimerRunnable on the display view. That runnable captures delay
 * and repeat at that moment, so changing them later only takes effect on the next start.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.view.View;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

public class Timer {

  private final TabrisActivity activity;
  private long delay;
  private boolean repeat;
  private TimerRunnable timerRunnable;
  private View display;

  public Timer(TabrisActivity activity) {
    ParamCheck.notNull(activity, TabrisActivity.class);
    this.activity = activity;
    this.display = activity.findViewById(R.id.display);
  }

  public void start() {
    cancel();
    timerRunnable = new TimerRunnable(delay, repeat);
    display.postOnAnimationDelayed(timerRunnable, delay);
  }

  public void cancel() {
    if (timerRunnable != null) {
      display.removeCallbacks(timerRunnable);
      timerRunnable = null;
    }
  }

  public void setDelay(long delay) {
    this.delay = delay;
  }

  public long getDelay() {
    return delay;
  }

  public void setRepeat(boolean repeat) {
    this.repeat = repeat;
  }

  public boolean getRepeat() {
    return repeat;
  }

  void setDisplay(View display) {
    this.display = display;
  }

  class TimerRunnable implements Runnable {

    private final long delay;
    private final boolean repeat;

    TimerRunnable(long delay, boolean repeat) {
      this.delay = delay;
      this.repeat = repeat;
    }

    @Override
    public void run() {
      RemoteObject remoteObject = activity.getRemoteObject(Timer.this);
      // With no remote object the timer stops repeating, as it does when cancelled during "Run".
      if (remoteObject != null) {
        remoteObject.notify("Run");
        // The identity check stops a runnable that was cancelled or replaced by a newer start from
        // posting itself again. Example: delay 1000 with repeat fires Run at about 1000, 2000 and
        // 3000 ms until cancel sets timerRunnable to null.
        if (repeat && timerRunnable == this) {
          display.postOnAnimationDelayed(this, delay);
        }
      }
    }
  }
}
