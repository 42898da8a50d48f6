/*
 * Loads JavaScript source as a string from an APK asset, a local file or a remote URL. load
 * resolves relative paths through the URI builder and picks the source by URI prefix. It returns
 * null on any failure. Remote requests run on a single-thread executor while the calling thread
 * blocks for the result. They use a client derived from the shared factory that has 5-second
 * timeouts and bypasses the HTTP cache.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import android.app.Activity;
import android.net.Uri;

import com.eclipsesource.tabris.android.HttpUtil;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.OkHttpClientFactory;
import com.eclipsesource.tabris.android.internal.toolkit.IAbsoluteUriBuilder;
import com.eclipsesource.tabris.client.core.util.StringUtil;
import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class JSResourceLoader {

  private static final String PREFIX_FILE_ANDROID_ASSET = "file:///android_asset/";
  private static final String PREFIX_FILE = "file:";

  private static final long READ_TIMEOUT = 5000;
  private static final long CONNECTION_TIMEOUT = 5000;
  private static final long WRITE_TIMEOUT = 5000;

  private final ExecutorService executor;
  private IAbsoluteUriBuilder uriBuilder;
  private TabrisActivity activity;
  private OkHttpClient httpClient;

  /**
   * Package-private so an executor and client can be supplied; the public constructor passes a
   * single-thread executor and the factory-based client.
   */
  JSResourceLoader( TabrisActivity activity, IAbsoluteUriBuilder uriBuilder, ExecutorService executor, OkHttpClient httpClient ) {
    this.activity = activity;
    this.uriBuilder = uriBuilder;
    this.executor = executor;
    this.httpClient = httpClient;
  }

  public JSResourceLoader( TabrisActivity activity, IAbsoluteUriBuilder uriBuilder ) {
    this( activity, uriBuilder, Executors.newSingleThreadExecutor(), createHttpClient( activity ) );
  }

  private static OkHttpClient createHttpClient( TabrisActivity activity ) {
    // newBuilder starts from the factory client's cookie jar, cache, SSL and debug settings; only
    // the three timeouts, given in milliseconds, are overridden.
    return OkHttpClientFactory.create( activity ).newBuilder()
      .connectTimeout( CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS )
      .readTimeout( READ_TIMEOUT, TimeUnit.MILLISECONDS )
      .writeTimeout( WRITE_TIMEOUT, TimeUnit.MILLISECONDS )
      .build();
  }

  public String load( String path ) {
    String uri = getUri( path ).toString();

    String result = null;
    try {
      // The asset prefix must be tested first, because every asset URI also starts with file: and
      // would otherwise be read as a file path.
      if (uri.startsWith(PREFIX_FILE_ANDROID_ASSET)) {
        result = loadFromAssets(uri);
      } else if( uri.startsWith( PREFIX_FILE ) ) {
        result = loadFromFile( uri );
      } else {
        result = loadFromRemote( uri );
      }
    } catch( Exception ignore ) {
    }

    // result stays null when any branch throws, including the RuntimeException from loadFromFile
    // and the ExecutionException from a failed remote task.
    return result;
  }

  private String loadFromFile( String uri ) {
    String result = null;
    try {
      File jsFile = new File( new URI( uri ) );
      result = Files.toString(jsFile, Charsets.UTF_8);
    } catch( Exception e ) {
      throw new RuntimeException( e );
    }
    return result;
  }

  private Uri getUri( String path ) {
    Uri uri = Uri.parse( path );

    // Only relative paths go through the URI builder; absolute ones such as http or file URIs are
    // used as given.
    if( !uri.isAbsolute() ) {
      uri = uriBuilder.build( path );
    }
    return uri;
  }

  private String loadFromAssets( String uri ) throws IOException {
    String path = uri.replaceFirst(PREFIX_FILE_ANDROID_ASSET, "");
    path = URI.create(path).normalize().toString();
    InputStream inputStream = activity.getAssets().open( path );
    return StringUtil.toString( inputStream );
  }

  private String loadFromRemote( String uri ) throws Exception {
    Future< String > task = executor.submit( new LoadRemoteFileCallable( activity, httpClient, uri ) );
    // Future.get has no timeout of its own here; only the HTTP client's timeouts limit how long
    // the caller waits.
    return task.get();
  }

  /**
   * Performs one GET with the app's user agent; equals and hashCode compare the activity, the
   * client and the URI.
   */
  static class LoadRemoteFileCallable implements Callable< String > {

    private Activity activity;
    private OkHttpClient httpClient;
    private final String uri;

    public LoadRemoteFileCallable( Activity activity, OkHttpClient httpClient, String uri ) {
      this.activity = activity;
      this.httpClient = httpClient;
      this.uri = uri;
    }

    @Override
    public String call() throws Exception {
      String userAgent = HttpUtil.getUserAgent( activity );
      // FORCE_NETWORK skips the disk cache, so each load fetches the script from the server.
      Request.Builder requestBuilder = new Request.Builder().url( uri ).cacheControl( CacheControl.FORCE_NETWORK ).header( "User-Agent", userAgent );
      Response response = null;
      try {
        Request request = requestBuilder.build();
        response = httpClient.newCall( request ).execute();
      } catch( Exception exception ) {
        exception.printStackTrace();
      }

      // A call that throws is printed and mapped to null; a non-2xx response also yields null, and
      // its body is closed either way.
      if( response == null ) {
        return null;
      }
      try {
        return response.isSuccessful() ? response.body().string() : null;
      } finally {
        response.body().close();
      }
    }

    @Override
    public boolean equals( Object o ) {
      if( this == o ) return true;
      if( o == null || getClass() != o.getClass() ) return false;

      LoadRemoteFileCallable that = ( LoadRemoteFileCallable )o;

      if( activity != null ? !activity.equals( that.activity ) : that.activity != null )
        return false;
      if( httpClient != null ? !httpClient.equals( that.httpClient ) : that.httpClient != null )
        return false;
      return !( uri != null ? !uri.equals( that.uri ) : that.uri != null );

    }

    @Override
    public int hashCode() {
      int result = activity != null ? activity.hashCode() : 0;
      result = 31 * result + ( httpClient != null ? httpClient.hashCode() : 0 );
      result = 31 * result + ( uri != null ? uri.hashCode() : 0 );
      return result;
    }
  }

}
