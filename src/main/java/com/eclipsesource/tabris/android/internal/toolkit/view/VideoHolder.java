/*
 * Wraps a Video child from the inflated layout, saving and restoring its state on activity pause
 * and resume and forwarding its playback state and speed changes as remote notifications; every
 * one of these paths needs onFinishInflate to have run first, since only that assigns the video.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.AppState;
import com.eclipsesource.tabris.android.internal.toolkit.IAppStateListener;
import com.eclipsesource.tabris.client.core.RemoteObject;

public class VideoHolder extends FrameLayout implements IAppStateListener, Video.IPlaybackStateListener, Video.IPlaybackSpeedListener {

  private Video video;

  public VideoHolder( Context context, AttributeSet attrs ) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    // Runs once inflation has finished, so the child with id video_view exists; the cast fails if
    // that child is not a Video.
    this.video = ( Video )findViewById(R.id.video_view);
    video.addPlaybackStateListener(this);
    video.addPlaybackSpeedListener(this);
  }

  public Video getVideo() {
    return this.video;
  }

  @Override
  public void stateChanged( AppState state, Intent intent ) {
    // Only pause and resume matter; every other app state is ignored.
    switch( state ) {
      case PAUSE:
        video.storeState();
        break;
      case RESUME:
        video.restoreState();
        break;
      default:
        break;
    }
  }

  @Override
  public void playbackStateChanged(Video.PlaybackState playbackState) {
    // The context must be a TabrisActivity; the state is sent as its enum constant name in lower
    // case.
    RemoteObject remoteObject = (( TabrisActivity ) getContext()).getRemoteObject( this );
    remoteObject.notify("statechange", "state", playbackState.name().toLowerCase());
  }

  @Override
  public void playbackSpeedChanged(int speed) {
    RemoteObject remoteObject = (( TabrisActivity ) getContext()).getRemoteObject( this );
    remoteObject.notify("speedchange", "speed", speed);
  }

}
