/*
 * Plays a tabris.widgets.Video through script calls while a Robolectric ShadowVideoView plays the
 * player's side, triggering preparation and setting the duration. The tests follow the state and
 * speed the widget reports and the statechange and speedchange events it sends, across play,
 * pause, seek, clearing the URL, activity pause and resume, and destroy.
 */
package com.eclipsesource.tabris.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.eclipsesource.tabris.android.internal.toolkit.view.Video;
import com.eclipsesource.tabris.android.internal.toolkit.view.VideoHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoTest extends TabrisTestCase {

  private static final String TYPE = "tabris.widgets.Video";

  @Test
  public void playsPausesSeeksAndClears() {
    ShadowVideoView player = startPlaying();
    // Gives the player a duration so that reading duration returns 5000.
    player.setDuration( 5000 );

    call( "v1", "pause", map() );
    assertEquals( asList( "paused", 0 ), asList( get( "v1", "state" ), get( "v1", "speed" ) ) );
    call( "v1", "play", map() );
    call( "v1", "seek", map( "position", 1200 ) );
    assertEquals( asList( "playing", 1, 1200, 5000 ), asList( get( "v1", "state" ), get( "v1", "speed" ),
                                                         get( "v1", "position" ), get( "v1", "duration" ) ) );
    // ready follows onPrepared, playing follows because of autoPlay, then pause and play.
    assertEquals( asList( "open", "ready", "playing", "paused", "playing" ), values( "statechange", "state" ) );
    assertEquals( asList( 1, 0, 1 ), values( "speedchange", "speed" ) );

    set( "v1", map( "url", "" ) );
    assertEquals( asList( "empty", 0 ), asList( get( "v1", "state" ), get( "v1", "speed" ) ) );
    assertNull( player.getVideoURIString() );
  }

  @Test
  public void playsOnFromSamePositionAfterActivityPause() {
    startPlaying();
    // Seeks on the view itself, bypassing the script.
    video().seekTo( 3000 );

    controller.pause();
    assertEquals( "paused", get( "v1", "state" ) );
    // After resume the widget must seek back to 3000 on its own.
    video().seekTo( 0 ); // the player loses its place while the app is away
    controller.resume();

    assertEquals( asList( "playing", 3000 ), asList( get( "v1", "state" ), get( "v1", "position" ) ) );
    // The activity pause and resume show up as a speed of 0 and then 1.
    assertEquals( asList( 1, 0, 1 ), values( "speedchange", "speed" ) );
  }

  @Test
  public void destroyRemovesVideoAndItsAppStateListener() {
    startPlaying();
    destroy( "v1" );

    assertNull( activity.getWidgetToolkit().getObjectRegistry().getObject( "v1", Object.class ) );
    // After destroy an activity pause and resume produce no new state events.
    controller.pause().resume();
    assertEquals( asList( "open", "ready", "playing" ), values( "statechange", "state" ) );
  }

  private ShadowVideoView startPlaying() {
    start( EXAMPLE_APP );
    create( "v1", TYPE, map( "url", "http://127.0.0.1/clip.mp4", "autoPlay", true ) );
    ShadowVideoView player = shadowOf( video() );
    assertEquals( "http://127.0.0.1/clip.mp4", player.getVideoURIString() );
    // Fires preparation by hand; the listener gets null as the player.
    player.getOnPreparedListener().onPrepared( null );
    return player;
  }

  private Video video() {
    // The registry holds a holder view; the Video sits inside it.
    return activity.getWidgetToolkit().getObjectRegistry().getObject( "v1", VideoHolder.class ).getVideo();
  }

  private List<Object> values( String event, String key ) {
    List<Object> result = new ArrayList<>();
    for( Map<String, Object> properties : events( "v1", event ) ) {
      // Gathers one value per event, in the order the events came.
      result.add( properties.get( key ) );
    }
    return result;
  }
}
