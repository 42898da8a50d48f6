/*
 * Maps video widget properties onto the Video inside a VideoHolder, after the inherited view
 * properties are applied. Controls visibility is set first, then the url, then auto-play, and each
 * one changes only when present. State, speed, position and duration are read straight from the
 * Video, and other names fall back to the base handler.
 */
package com.eclipsesource.tabris.android.internal.toolkit.property;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.view.VideoHolder;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

public class VideoPropertyHandler<T extends VideoHolder> extends ViewPropertyHandler<T> {

  public VideoPropertyHandler( TabrisActivity activity ) {
    super( activity );
  }

  @Override
  public void set( T videoHolder, Properties properties ) {
    super.set( videoHolder, properties );
    setControlsVisible( videoHolder, properties );
    setUrl( videoHolder, properties );
    setAutoPlay( videoHolder, properties );
  }

  private void setAutoPlay( T videoHolder, Properties properties ) {
    Boolean autoPlay = properties.getBoolean( "autoPlay" );
    // A null value means the property was not sent, so the current setting is kept.
    if( autoPlay != null ) {
      videoHolder.getVideo().setAutoPlay( autoPlay );
    }
  }

  private void setControlsVisible( T videoHolder, Properties properties ) {
    Boolean controlsVisible = properties.getBoolean( "controlsVisible" );
    if( controlsVisible != null ) {
      videoHolder.getVideo().showMediaController( controlsVisible );
    }
  }

  private void setUrl( T videoHolder, Properties properties ) {
    // Unlike the other setters, this checks hasProperty, so a present null value still clears the
    // url.
    if( properties.hasProperty( "url" ) ) {
      String url = properties.getString( "url" );
      // An empty url is turned into null, so both "" and null reach setUrl as null.
      if( url == null || url.equals( "" ) ) {
        url = null;
      }
      videoHolder.getVideo().setUrl( url );
    }
  }

  @Override
  public Object get( T videoHolder, String property ) {
    ParamCheck.notNull( videoHolder, VideoHolder.class );
    ParamCheck.notNull( property, "property" );
    Object result;
    switch( property ) {
      case "state":
        result = getPlaybackState( videoHolder );
        break;
      case "speed":
        result = getPlaybackSpeed( videoHolder );
        break;
      case "position":
        result = getPosition( videoHolder );
        break;
      case "duration":
        result = getDuration( videoHolder );
        break;
      default:
        result = super.get( videoHolder, property );
        break;
    }
    return result;
  }

  private Object getPlaybackSpeed( T videoHolder ) {
    return videoHolder.getVideo().getPlaybackSpeed();
  }

  private Object getPlaybackState( T videoHolder ) {
    // Reports the playback state enum's constant name in lower case.
    return videoHolder.getVideo().getPlaybackState().name().toLowerCase();
  }

  private Object getPosition( T videoHolder ) {
    return videoHolder.getVideo().getCurrentPosition();
  }

  private Object getDuration( T videoHolder ) {
    return videoHolder.getVideo().getDuration();
  }
}
