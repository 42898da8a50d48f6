/*
 * Builds an OkHttp client for an activity. create sets a persistent cookie jar that accepts all
 * cookies and a 50 MiB disk cache under the activity's cache directory. It optionally relaxes
 * hostname and certificate checks, then passes the builder to the debug support hook and builds.
 * The debug hook runs last, so it sees the builder with every other setting already in place.
 */
package com.eclipsesource.tabris.android.internal;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.util.PersistentCookieStore;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.io.File;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

public class OkHttpClientFactory {

  private final static String HTTP_REQUEST_CACHE_DIR = ".tabris/http-request-cache";
  /**
   * 50 * 1024 * 1024 = 52,428,800 bytes, the maximum size handed to the OkHttp Cache.
   */
  private final static int HTTP_REQUEST_CACHE_SIZE = 50 * 1024 * 1024;

  private static X509TrustManager[] trustAllCerts = new X509TrustManager[] { new X509TrustManager() {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[] {};
    }
  } };

  public static OkHttpClient create(TabrisActivity activity) {
    ParamCheck.notNull(activity, Activity.class);
    OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder().cookieJar( createCookieJar( activity ) );
    httpClientBuilder.cache( createCache( activity ) );
    // The extra defaults to true, so the hostname verifier and trust manager are replaced only
    // when the launching intent explicitly sets strictSSL to false.
    if ( !activity.getIntentOfCreate().getBooleanExtra( "strictSSL", true ) ) {
      applyLenientHostnameVerifier( httpClientBuilder );
      applyLenientTrustManager( httpClientBuilder );
    }
    activity.getDebugSupport().monitorOkHttpTraffic( httpClientBuilder );
    return httpClientBuilder.build();
  }

  private static Cache createCache( TabrisActivity activity ) {
    File cacheDirectory = new File(activity.getCacheDir(), HTTP_REQUEST_CACHE_DIR);
    // mkdirs creates the nested path when it is absent; its result is ignored, so an already
    // existing directory is fine.
    cacheDirectory.mkdirs();
    return new Cache(cacheDirectory, HTTP_REQUEST_CACHE_SIZE);
  }

  @NonNull
  private static JavaNetCookieJar createCookieJar( TabrisActivity activity ) {
    // CookieManager keeps its cookies in a PersistentCookieStore built from the activity, and
    // ACCEPT_ALL takes cookies from any domain; JavaNetCookieJar adapts this to OkHttp's cookie
    // interface.
    return new JavaNetCookieJar( new CookieManager( new PersistentCookieStore( activity ), CookiePolicy.ACCEPT_ALL ) );
  }

  private static void applyLenientHostnameVerifier( OkHttpClient.Builder httpClientBuilder ) {
    httpClientBuilder.hostnameVerifier( new HostnameVerifier() {

      @Override
      public boolean verify( String hostname, SSLSession session ) {
        return true;
      }
    } );
  }

  private static void applyLenientTrustManager( OkHttpClient.Builder httpClientBuilder ) {
    try {
      SSLContext sslContext = SSLContext.getInstance( "TLS" );
      sslContext.init( null, trustAllCerts, new SecureRandom() );
      // The trust manager given to the SSLContext is also passed to OkHttp, which takes it
      // alongside the socket factory.
      httpClientBuilder.sslSocketFactory( sslContext.getSocketFactory(), trustAllCerts[ 0 ] );
    } catch( Exception exception ) {
      // Any failure obtaining or initialising the TLS context is rethrown unchecked, so create
      // fails instead of returning a client.
      throw new RuntimeException( "Could not set trust-all trust manager on ssl connection", exception );
    }
  }
}
