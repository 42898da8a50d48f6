/*
 * Gathers method, body, headers, URL and connect timeout from setter calls into shared OkHttp
 * builders. On send it either loads a bundled asset or enqueues the request with an
 * HttpRequestCallback. setUrl must run before send. Results come back through notifyEvent as
 * events for this object's remote counterpart, and the stored Call lets cancel abort a running
 * request.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.net.Uri;
import android.support.annotation.VisibleForTesting;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.IAbsoluteUriBuilder;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpMethod;

import okio.BufferedSink;

public class HttpRequest {

  private static final int PROGRESS_INTERVAL = 500;

  private final TabrisActivity activity;
  private final IAbsoluteUriBuilder uriBuilder;
  private final OkHttpClient.Builder okHttpClientBuilder;
  private final Request.Builder requestBuilder;
  private String url;
  /**
   * Null until a network send, so cancel does nothing before that and for asset loads.
   */
  private Call call;

  public HttpRequest(OkHttpClient.Builder okHttpClientBuilder, IAbsoluteUriBuilder uriBuilder, TabrisActivity activity) {
    ParamCheck.notNull(okHttpClientBuilder, OkHttpClient.Builder.class);
    ParamCheck.notNull(uriBuilder, IAbsoluteUriBuilder.class);
    ParamCheck.notNull(activity, TabrisActivity.class);
    this.activity = activity;
    this.uriBuilder = uriBuilder;
    this.okHttpClientBuilder = okHttpClientBuilder;
    this.requestBuilder = new Request.Builder();
  }

  /**
   * header() replaces an earlier value of that name, so whichever of this and setHeaders runs last
   * wins.
   */
  public void setUserAgent(String userAgent) {
    requestBuilder.header("User-Agent", userAgent);
  }

  /**
   * With a null media type OkHttp encodes the string as UTF-8 and the body adds no Content-Type of
   * its own.
   */
  public void setMethodAndData(String method, String data) {
    requestBuilder.method(method, RequestBody.create(null, data));
  }

  public void setMethodAndData(String method, ByteBuffer byteBuffer) {
    requestBuilder.method(method, new ByteBufferRequestBody(byteBuffer));
  }

  public void setMethod(String method) {
    RequestBody requestBody = null;
    // OkHttp's Request.Builder.method rejects a null body for methods such as POST and any body
    // for GET or HEAD, so a body is made only where one is required.
    if (HttpMethod.requiresRequestBody(method)) {
      // create a request body using a zero-byte array
      requestBody = RequestBody.create(null, new byte[0]);
    }
    requestBuilder.method(method, requestBody);
  }

  /**
   * Relative URLs are resolved by uriBuilder. Absolute non-asset ones must pass java.net.URL,
   * which throws for unknown schemes and leaves the url field unchanged.
   */
  public void setUrl(String url) throws MalformedURLException {
    if (Uri.parse(url).isAbsolute()) {
      if (!url.startsWith("file:///android_asset/")) {
        // if the URL is not an asset URL, check if it is a valid HTTP URL
        // throws a MalformedURLException
        new URL(url);
      }
      this.url = url;
    } else {
      this.url = uriBuilder.build(url).toString();
    }
  }

  /**
   * A null map is ignored. Each value is sent via toString(), so no value may be null.
   */
  public void setHeaders(Map<String, Object> headers) {
    if (headers != null) {
      for (Map.Entry<String, Object> header : headers.entrySet()) {
        requestBuilder.header(header.getKey(), header.getValue().toString());
      }
    }
  }

  /**
   * Takes effect at send, because executeHttpRequest builds a fresh client from this builder each
   * time.
   */
  public void setConnectionTimeout(long timeout) {
    okHttpClientBuilder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
  }

  public void send() {
    if (url.startsWith("file:///android_asset/")) {
      createAssetLoader().load(url.replaceFirst("file:///android_asset/", ""));
    } else {
      Request request = requestBuilder.url(url).build();
      executeHttpRequest(request);
    }
  }

  @VisibleForTesting
  public void executeHttpRequest(Request request) {
    // The callback is built on the calling thread so that its Handler posts events back to that
    // thread, while OkHttp runs the callback on its own worker thread.
    OkHttpClient okHttpClient = okHttpClientBuilder.build();
    call = okHttpClient.newCall(request);
    call.enqueue(new HttpRequestCallback(this, PROGRESS_INTERVAL));
  }

  AssetLoader createAssetLoader() {
    return new AssetLoader(activity, this);
  }

  public void notifyStateChange(String state) {
    HashMap<String, Object> properties = new HashMap<String, Object>();
    properties.put("state", state);
    notifyEvent("StateChange", properties);
  }

  /**
   * Events are dropped when the activity has no remote object for this request.
   */
  void notifyEvent(String event, Map<String, Object> params) {
    RemoteObject remoteObject = activity.getRemoteObject(this);
    if (remoteObject != null) {
      remoteObject.notify(event, params);
    }
  }

  public void cancel() {
    if (call != null) {
      call.cancel();
    }
  }

  public Request.Builder getRequestBuilder() {
    return requestBuilder;
  }

  public OkHttpClient.Builder getOkHttpClientBuilder() {
    return okHttpClientBuilder;
  }

  private static class ByteBufferRequestBody extends RequestBody {

    private final ByteBuffer byteBuffer;

    ByteBufferRequestBody(ByteBuffer byteBuffer) {
      this.byteBuffer = byteBuffer;
    }

    @Override
    public MediaType contentType() {
      return null;
    }

    @Override
    public long contentLength() {
      // Length and writeTo both span index 0 to capacity and read with absolute get(i), so the
      // buffer's position is not moved and the body can be written again.
      return byteBuffer.capacity();
    }

    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException {
      for (int i = 0; i < byteBuffer.capacity(); i++) {
        bufferedSink.writeByte(byteBuffer.get(i));
      }
    }
  }
}
