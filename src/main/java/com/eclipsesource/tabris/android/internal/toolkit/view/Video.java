/*
 * Wraps VideoView with a PlaybackState. The state becomes OPEN or EMPTY on setUrl, READY on
 * prepare, PLAYING on start, PAUSED on pause, FINISHED on completion and FAILED on error. A start
 * before preparation only sets startWhenPrepared, and the prepare listener starts playback when
 * that flag or autoPlay is set. setPlaybackState is the only method that assigns the state: it
 * notifies state listeners, and speed listeners too when the derived speed changes. restoreState
 * has an effect only after a storeState that has not been restored yet.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * A VideoView that tells its listeners of its playback state and speed (1 while playing, 0
 * otherwise), can start once the video is prepared, and keeps its position and whether it was
 * playing over a pause of the app.
 */
public class Video extends VideoView {

  public enum PlaybackState {
    EMPTY, OPEN, READY, PLAYING, PAUSED, FINISHED, FAILED
  }

  public interface IPlaybackStateListener {

    void playbackStateChanged( PlaybackState playbackState );
  }

  public interface IPlaybackSpeedListener {

    void playbackSpeedChanged( int speed );
  }

  private final List<IPlaybackStateListener> stateListeners = new ArrayList<>();
  private final List<IPlaybackSpeedListener> speedListeners = new ArrayList<>();
  private PlaybackState playbackState = PlaybackState.EMPTY;
  /**
   * True between a successful prepare and the next setUrl or error; start reports PLAYING only
   * while it is set.
   */
  private boolean prepared;
  private boolean autoPlay;
  private boolean startWhenPrepared;
  /**
   * Makes restoreState act once for each storeState.
   */
  private boolean stateStored;
  private boolean storedPlaying;
  private int storedPosition;

  public Video( Context context, AttributeSet attrs ) {
    super( context, attrs );
    setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared( MediaPlayer mediaPlayer ) {
        prepared = true;
        // Only a video still in OPEN moves to READY. In any other state, such as FAILED, the
        // prepare sets the flag and does nothing more.
        if( playbackState == PlaybackState.OPEN ) {
          setPlaybackState( PlaybackState.READY );
          if( autoPlay || startWhenPrepared ) {
            // By now prepared is true, so this start reports PLAYING.
            start();
          }
        }
      }
    } );
    setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion( MediaPlayer mediaPlayer ) {
        setPlaybackState( PlaybackState.FINISHED );
      }
    } );
    setOnErrorListener( new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError( MediaPlayer mediaPlayer, int what, int extra ) {
        prepared = false;
        setPlaybackState( PlaybackState.FAILED );
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and the completion listener is not called.
        return true;
      }
    } );
  }

  public void addPlaybackStateListener( IPlaybackStateListener listener ) {
    stateListeners.add( listener );
  }

  public void addPlaybackSpeedListener( IPlaybackSpeedListener listener ) {
    speedListeners.add( listener );
  }

  /**
   * Stops what is playing and opens the url; null leaves the video empty.
   */
  public void setUrl( String url ) {
    // Earlier playback and any pending start are dropped before the new url is opened.
    stopPlayback();
    prepared = false;
    startWhenPrepared = false;
    setVideoURI( url == null ? null : Uri.parse( url ) );
    setPlaybackState( url == null ? PlaybackState.EMPTY : PlaybackState.OPEN );
  }

  public void setAutoPlay( boolean autoPlay ) {
    this.autoPlay = autoPlay;
    // Turning autoPlay on for a video that is already READY starts it at once; for a video that is
    // not yet prepared, the prepare listener starts it.
    if( autoPlay && playbackState == PlaybackState.READY ) {
      start();
    }
  }

  public void showMediaController( boolean visible ) {
    setMediaController( visible ? new MediaController( getContext() ) : null );
  }

  @Override
  public void start() {
    // super.start is called even before preparation; the PLAYING state follows only once the video
    // is prepared.
    super.start();
    if( prepared ) {
      setPlaybackState( PlaybackState.PLAYING );
    } else {
      startWhenPrepared = true;
    }
  }

  @Override
  public void pause() {
    super.pause();
    // A pause also cancels a start that is waiting for preparation.
    startWhenPrepared = false;
    if( playbackState == PlaybackState.PLAYING ) {
      setPlaybackState( PlaybackState.PAUSED );
    }
  }

  public PlaybackState getPlaybackState() {
    return playbackState;
  }

  public int getPlaybackSpeed() {
    // The speed is derived from the state: 1 only in PLAYING, otherwise 0.
    return playbackState == PlaybackState.PLAYING ? 1 : 0;
  }

  /**
   * Keeps the position and whether the video was playing, and pauses it.
   */
  public void storeState() {
    stateStored = true;
    // The position in milliseconds, read before the pause.
    storedPosition = getCurrentPosition();
    storedPlaying = playbackState == PlaybackState.PLAYING;
    // pause turns PLAYING into PAUSED, which is why storedPlaying is read before the call.
    pause();
  }

  /**
   * Goes back to the position that storeState kept and plays on if the video was playing then.
   */
  public void restoreState() {
    if( stateStored ) {
      stateStored = false;
      seekTo( storedPosition );
      if( storedPlaying ) {
        start();
      }
    }
  }

  /**
   * Setting the current state again does nothing. For example, OPEN to READY notifies only the
   * state listeners, since the speed stays 0, while READY to PLAYING also sends speed 1 to the
   * speed listeners.
   */
  private void setPlaybackState( PlaybackState newState ) {
    if( newState != playbackState ) {
      int oldSpeed = getPlaybackSpeed();
      playbackState = newState;
      // The loops run over copies of the listener lists, so a listener that adds another listener
      // while being notified does not break the iteration.
      for( IPlaybackStateListener listener : new ArrayList<>( stateListeners ) ) {
        listener.playbackStateChanged( newState );
      }
      int speed = getPlaybackSpeed();
      if( speed != oldSpeed ) {
        for( IPlaybackSpeedListener listener : new ArrayList<>( speedListeners ) ) {
          listener.playbackSpeedChanged( speed );
        }
      }
    }
  }
}
