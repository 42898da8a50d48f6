/*
 * Implementation of the debugging hooks in which every method has an empty body, so calling any of
 * them changes nothing.
 */
package com.eclipsesource.tabris.android.debug;

import com.eclipsesource.tabris.android.internal.javascript.Console;
import com.eclipsesource.tabris.android.internal.javascript.V8JavaScriptBridge;

import okhttp3.OkHttpClient;

public class NoOpDebugSupport implements IDebugSupport {

  @Override
  public void setJavaScriptEvaluator( IJavaScriptEvaluator javaScriptEvaluator ) {
  }

  @Override
  public void setConsole( Console console ) {
  }

  /**
   * Leaves the builder untouched, so OkHttpClientFactory builds its client with only its own
   * cookie, cache and SSL settings.
   */
  @Override
  public void monitorOkHttpTraffic(OkHttpClient.Builder clientBuilder){
  }

  @Override
  public void reset() {
  }

  @Override
  public void resourceLoaded( String resourceType, String resource ) {
  }

  @Override
  public void setJavaScriptBridge(V8JavaScriptBridge bridge) {
  }
}
