/*
 * Tests tabris.Timer and tabris.InactivityTimer against the Robolectric main-looper clock, which
 * only moves when a test idles it. Each delay is measured from the field last, which after()
 * resets, so consecutive after() calls measure consecutive intervals.
 */
package com.eclipsesource.tabris.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.eclipsesource.tabris.android.internal.javascript.V8JavaScriptBridge;
import com.eclipsesource.v8.JavaScriptEngine;

import org.junit.Test;

import java.time.Duration;

/**
 * The timers post on animation frames, so an event may come up to a frame (about 15 ms) late.
 */
public class TimerTest extends TabrisTestCase {

  /**
   * Uptime at the previous measuring point; after() measures from here and then moves it forward.
   */
  private long last;

  @Test
  public void timerRunsAfterDelayOnceOrUntilCancelled() {
    start( EXAMPLE_APP );
    // Replaces the base recorder so that t3 cancels itself from inside its first Run notification.
    engine.registerFunction( V8JavaScriptBridge.NOTIFY, new JavaScriptEngine.Function() {
      @Override
      public Object call( Object... arguments ) {
        events.add( arguments );
        if( arguments[ 0 ].equals( "t3" ) ) {
          TimerTest.this.call( "t3", "cancel", map() );
        }
        return false;
      }
    } );
    create( "t1", "tabris.Timer", map( "delay", 500 ) );
    create( "t3", "tabris.Timer", map( "delay", 500, "repeat", true ) );
    create( "t2", "tabris.Timer", map( "delay", 100 ) );
    set( "t2", map( "delay", 500.0, "repeat", true ) );
    assertEquals( 500L, get( "t2", "delay" ) );
    assertEquals( true, get( "t2", "repeat" ) );
    // Taken before the timers start so the first interval counts from here.
    last = SystemClock.uptimeMillis();
    call( "t1", "start", map() );
    call( "t2", "start", map() );
    call( "t3", "start", map() );
    assertAbout( 500, after( "t1", "Run", 1 ) );
    // t2 started together with t1, so it has run once too.
    assertEquals( 1, events( "t2", "Run" ).size() );
    assertAbout( 500, after( "t2", "Run", 2 ) );
    assertAbout( 500, after( "t2", "Run", 3 ) );
    call( "t2", "cancel", map() );
    call( "t1", "start", map() );
    // t1 is restarted and destroyed at once, so it must not run again.
    destroy( "t1" );
    idle( 2000 );
    // Expected totals: t1 once, t2 three times before its cancel, t3 once because it cancelled
    // itself.
    assertEquals( 1, events( "t1", "Run" ).size() );
    assertEquals( 3, events( "t2", "Run" ).size() );
    assertEquals( 1, events( "t3", "Run" ).size() );
  }

  @Test
  public void inactivityTimerTimesOutAfterDelayWithoutTouch() {
    start( EXAMPLE_APP );
    create( "i", "tabris.InactivityTimer", map( "delay", 1000 ) );
    set( "i", map() );
    last = SystemClock.uptimeMillis();
    call( "i", "start", map() );
    // Idles 800 ms, then the touch restarts the 1000 ms delay, so the timeout comes about 1800 ms
    // after start.
    idle( 800 );
    touch();
    assertAbout( 1800, after( "i", "timeout", 1 ) );
    call( "i", "start", map() );
    // Cancelled straight after start, so no timeout follows.
    call( "i", "cancel", map() );
    idle( 1500 );
    // A touch while cancelled must not start the timer again.
    touch();
    idle( 1500 );
    call( "i", "start", map() );
    // Destroyed straight after start, so the only timeout stays the one above.
    destroy( "i" );
    idle( 2000 );
    assertEquals( 1, events( "i", "timeout" ).size() );
  }

  /**
   * Advances the clock by 1 ms steps until the target has count events; answers the ms since the
   * last answer.
   */
  private long after( String target, String event, int count ) {
    long begin = last;
    // Gives up after 5000 ms of clock time, returning the elapsed time so the caller's assertion
    // fails.
    while( events( target, event ).size() < count && SystemClock.uptimeMillis() - begin < 5000 ) {
      idle( 1 );
    }
    last = SystemClock.uptimeMillis();
    return last - begin;
  }

  private static void assertAbout( long expected, long actual ) {
    // Accepts up to 20 ms late; for 500, any value from 500 to 520 passes.
    assertTrue( "after " + actual + " ms", actual >= expected && actual <= expected + 20 );
  }

  private void touch() {
    long now = SystemClock.uptimeMillis();
    // A single finger-down at (1, 1) with no meta state.
    activity.dispatchTouchEvent( MotionEvent.obtain( now, now, MotionEvent.ACTION_DOWN, 1, 1, 0 ) );
  }

  private static void idle( long millis ) {
    // Advances the looper clock by the given time, running each task that falls due.
    shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( millis ) );
  }
}
