/*
 * Debugging hooks: a host hands over the JavaScript evaluator, console and V8 bridge, reports
 * loaded resources, and passes OkHttp client builders in so traffic monitoring can be attached
 * before they are built.
 */
package com.eclipsesource.tabris.android.debug;

import com.eclipsesource.tabris.android.internal.javascript.Console;
import com.eclipsesource.tabris.android.internal.javascript.V8JavaScriptBridge;

import okhttp3.OkHttpClient;

public interface IDebugSupport {
  void reset();

  void setJavaScriptEvaluator( IJavaScriptEvaluator javaScriptEvaluator );

  void setConsole( Console console );

  void setJavaScriptBridge(V8JavaScriptBridge bridge);

  void resourceLoaded( String resourceType, String resource );

  void monitorOkHttpTraffic(OkHttpClient.Builder clientBuilder);
}
