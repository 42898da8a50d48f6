/*
 * Base for the activity tests: start builds TabrisActivity for a base URI, takes its engine and
 * registers a NOTIFY function that records every notification and answers notifyAnswer. The
 * helpers create, set, get, listen, call and destroy call the functions the native side registered
 * under those names, so a test speaks as the script would. The events list is never cleared, so
 * when a test starts the activity twice, notifications from both runs stay in it. tearDownActivity
 * destroys whatever activity a test left running.
 */
package com.eclipsesource.tabris.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.eclipsesource.tabris.android.internal.javascript.JavaScriptApp;
import com.eclipsesource.tabris.android.internal.javascript.V8JavaScriptBridge;
import com.eclipsesource.v8.JavaScriptEngine;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts TabrisActivity for an app and plays the script's part through the engine's registered
 * functions; the events that reach the script's notify entry are kept in order.
 */
@RunWith( RobolectricTestRunner.class )
public abstract class TabrisTestCase {

  /**
   * Base URI of the bundled example app in the assets.
   */
  public static final String EXAMPLE_APP = "file:///android_asset/example";

  /**
   * controller, activity and engine are replaced on each call to start.
   */
  protected ActivityController<TabrisActivity> controller;
  protected TabrisActivity activity;
  protected JavaScriptEngine engine;
  protected final List<Object[]> events = new ArrayList<>();
  /**
   * Value the recording NOTIFY function returns; false unless a test sets it.
   */
  protected boolean notifyAnswer;

  protected TabrisActivity start( String baseUri ) {
    return start( createIntent( baseUri ) );
  }

  protected static Intent createIntent( String baseUri ) {
    Intent intent = new Intent( RuntimeEnvironment.getApplication(), TabrisActivity.class );
    // The app travels to the activity as an intent extra.
    return intent.putExtra( TabrisActivity.EXTRA_JAVA_SCRIPT_APP, new JavaScriptApp( baseUri ) );
  }

  protected TabrisActivity start( Intent intent ) {
    // setup() runs the activity through create, start, postCreate, resume and visible.
    controller = Robolectric.buildActivity( TabrisActivity.class, intent ).setup();
    activity = controller.get();
    engine = activity.getJavaScriptBridge().getEngine();
    // Registered only after setup, so notifications sent during startup are not recorded; it
    // replaces any function already registered under NOTIFY.
    engine.registerFunction( V8JavaScriptBridge.NOTIFY, new JavaScriptEngine.Function() {
      @Override
      public Object call( Object... arguments ) {
        events.add( arguments );
        return notifyAnswer;
      }
    } );
    return activity;
  }

  @After
  public void tearDownActivity() {
    // Skips tests that destroyed the activity themselves.
    if( controller != null && !activity.isDestroyed() ) {
      controller.pause().stop().destroy();
    }
  }

  protected void create( String id, String type, Map<String, Object> properties ) {
    // callFunction throws IllegalStateException if no function is registered under the name.
    engine.callFunction( "create", id, type, properties );
  }

  protected void set( String id, Map<String, Object> properties ) {
    engine.callFunction( "set", id, properties );
  }

  protected Object get( String id, String property ) {
    return engine.callFunction( "get", id, property );
  }

  protected void listen( String id, String event, boolean listen ) {
    engine.callFunction( "listen", id, event, listen );
  }

  protected Object call( String id, String method, Map<String, Object> properties ) {
    return engine.callFunction( "call", id, method, properties );
  }

  protected void destroy( String id ) {
    engine.callFunction( "destroy", id );
  }

  /**
   * Takes alternating keys and values; map("key", "value") gives {key=value}, and an odd count
   * throws ArrayIndexOutOfBoundsException on the last key.
   */
  protected static Map<String, Object> map( Object... keysAndValues ) {
    Map<String, Object> result = new LinkedHashMap<>();
    for( int i = 0; i < keysAndValues.length; i += 2 ) {
      result.put( ( String )keysAndValues[ i ], keysAndValues[ i + 1 ] );
    }
    return result;
  }

  /**
   * The properties of each event of that name sent to the target, in order.
   */
  @SuppressWarnings( "unchecked" )
  protected List<Map<String, Object>> events( String target, String event ) {
    List<Map<String, Object>> result = new ArrayList<>();
    for( Object[] notification : events ) {
      // Each recorded notification is the argument array target, event name, properties.
      if( notification[ 0 ].equals( target ) && notification[ 1 ].equals( event ) ) {
        result.add( ( Map<String, Object> )notification[ 2 ] );
      }
    }
    return result;
  }

  protected static void idleMainLooper() {
    // Runs the tasks already due on the main looper without moving the clock.
    shadowOf( Looper.getMainLooper() ).idle();
  }

  /**
   * Runs the main looper until the target got the event, or fails after ten seconds.
   */
  protected Map<String, Object> awaitEvent( String target, String event ) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while( System.currentTimeMillis() < end ) {
      idleMainLooper();
      List<Map<String, Object>> found = events( target, event );
      if( !found.isEmpty() ) {
        // Returns the latest matching event, not the first.
        return found.get( found.size() - 1 );
      }
      // The pause gives background threads time to post their work to the main looper.
      Thread.sleep( 10 );
    }
    throw new AssertionError( "No event '" + event + "' for " + target + " in " + events.size() + " events" );
  }
}
