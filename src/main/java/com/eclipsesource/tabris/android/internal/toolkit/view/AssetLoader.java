package com.eclipsesource.tabris.android.internal.toolkit.view;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.eclipsesource.tabris.client.core.util.StringUtil;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers an HttpRequest for one of the app's assets as a response does: "StateChange" headers
 * with code 200, loading and finished with the asset's text, or "error" when the asset cannot be
 * read. The events are posted to the UI thread, so they follow the send as a response's do.
 */
public class AssetLoader {

  private final TabrisActivity activity;
  private final HttpRequest httpRequest;

  public AssetLoader( TabrisActivity activity, HttpRequest httpRequest ) {
    this.activity = ParamCheck.notNull( activity, TabrisActivity.class );
    this.httpRequest = ParamCheck.notNull( httpRequest, HttpRequest.class );
  }

  public void load( String path ) {
    try {
      // Missing assets throw IOException. Paths that URI.create rejects throw
      // IllegalArgumentException. Both end in "error".
      String text = StringUtil.toString( activity.getAssets().open( normalize( path ) ) );
      // The headers are built only after the whole text has been read, so a failed read sends
      // "error" alone, never headers first.
      Map<String, Object> headers = new HashMap<>();
      headers.put( "code", 200 );
      headers.put( "message", "OK" );
      // Assets have no response headers, so an empty map is sent.
      headers.put( "headers", new HashMap<String, String>() );
      notifyStateChange( "headers", headers );
      notifyStateChange( "loading", new HashMap<String, Object>() );
      Map<String, Object> finished = new HashMap<>();
      finished.put( "response", text );
      notifyStateChange( "finished", finished );
    } catch( IOException | IllegalArgumentException exception ) {
      notifyStateChange( "error", new HashMap<String, Object>() );
    }
  }

  private static String normalize( String path ) {
    // "./scripts/../app.js" becomes "app.js".
    return URI.create( path ).normalize().toString();
  }

  private void notifyStateChange( String state, final Map<String, Object> params ) {
    // Each call passes its own new map, so no two events share one params object.
    params.put( "state", state );
    activity.getWidgetToolkit().executeInUiThread( new Runnable() {
      @Override
      public void run() {
        httpRequest.notifyEvent( "StateChange", params );
      }
    } );
  }
}
