/*
 * Connects video widget messages to a VideoHolder view inflated from a layout resource, whose
 * inner Video does the playback. Create registers the holder as an app-state listener before the
 * shared widget setup, and destroy unregisters it before the base teardown, so the two must stay
 * paired. The play, pause and seek calls go straight to the inner Video and then also pass through
 * the base call handling.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import android.view.LayoutInflater;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.property.VideoPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.view.Video;
import com.eclipsesource.tabris.android.internal.toolkit.view.VideoHolder;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;

public class VideoOperator extends AbstractWidgetOperator {

  public static final String TYPE = "tabris.widgets.Video";
  private static final String METHOD_PAUSE = "pause";
  private static final String METHOD_PLAY = "play";
  private static final String METHOD_SEEK = "seek";
  private final IPropertyHandler propertyHandler;

  public VideoOperator( TabrisActivity activity ) {
    super( activity );
    propertyHandler = new VideoPropertyHandler<>( activity );
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  protected IPropertyHandler getPropertyHandler( Object object ) {
    return propertyHandler;
  }

  @Override
  public void create( CreateOperation operation ) {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    // The view is inflated without a parent; the cast throws ClassCastException if the layout's
    // root is not a VideoHolder.
    VideoHolder videoHolder = (VideoHolder) inflater.inflate( R.layout.video_holder, null );
    getWidgetToolkit().addAppStateListener( videoHolder );
    initiateNewView( operation, videoHolder );
  }

  @Override
  public Object call( CallOperation operation ) {
    Video videoView = findObjectById( operation.getTarget(), VideoHolder.class ).getVideo();
    switch( operation.getMethod() ) {
      case METHOD_PLAY:
        videoView.start();
        break;
      case METHOD_PAUSE:
        videoView.pause();
        break;
      case METHOD_SEEK:
        videoView.seekTo( operation.getProperties().getInteger( "position" ) );
        break;
      // Unknown method names do nothing here but still reach super.call below.
      default:
        break;
    }
    return super.call( operation );
  }

  @Override
  public void destroy( DestroyOperation operation ) {
    // The holder is fetched straight from the registry so the listener can be removed before
    // super.destroy tears the widget down.
    VideoHolder videoHolder
      = getObjectRegistry().getObject( operation.getTarget(), VideoHolder.class );
    getWidgetToolkit().removeAppStateListener( videoHolder );
    super.destroy( operation );
  }

}
