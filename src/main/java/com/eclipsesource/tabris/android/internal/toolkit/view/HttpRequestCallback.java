/*
 * Receives the outcome of an enqueued OkHttp call and turns it into StateChange and
 * DownloadProgress events on the HttpRequest. A successful response yields the headers, loading
 * and finished states. Between loading and finished the body is read in full, with throttled
 * progress reports, decoded with the response charset and stripped of a leading byte-order mark. A
 * failed call yields timeout or error. Every event is posted through a Handler, so notifyEvent
 * runs on the thread that created this callback rather than on OkHttp's worker thread.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.os.Handler;

import com.google.common.io.ByteProcessor;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

class HttpRequestCallback implements Callback {

  private static final String ENCODING_GZIP = "gzip";
  private static final String UTF8_BOM = "\uFEFF";

  private final HttpRequest httpRequest;
  /**
   * Created in the constructor, so it posts to the Looper of the constructing thread, which must
   * have one.
   */
  private final Handler handler;
  private final long progressInterval;

  public HttpRequestCallback(HttpRequest httpRequest, long progressInterval) {
    this.httpRequest = httpRequest;
    this.progressInterval = progressInterval;
    this.handler = new Handler();
  }

  @Override
  public void onResponse(Call call, Response response) throws IOException {
    // Arguments are evaluated before each post, so the whole body is read, posting
    // DownloadProgress and perhaps error, before finished is posted. The Handler keeps that order:
    // headers, loading, progress reports, then finished.
    notifyStateChangeAsync("headers", createHeadersParams(response));
    notifyStateChangeAsync("loading");
    notifyStateChangeAsync("finished", createFinishedParams(response));
  }

  private HashMap<String, Object> createHeadersParams(Response response) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("code", response.code());
    params.put("message", response.message());
    params.put("headers", headersToMap(response.headers()));
    return params;
  }

  /**
   * A repeated header name keeps only its last value; two Set-Cookie lines, for example, become
   * one entry.
   */
  private Map<String, String> headersToMap(Headers headers) {
    HashMap<String, String> headersMap = new HashMap<>();
    for (int i = 0; i < headers.size(); i++) {
      headersMap.put(headers.name(i), headers.value(i));
    }
    return headersMap;
  }

  private HashMap<String, Object> createFinishedParams(Response response) {
    HashMap<String, Object> params = new HashMap<>();
    // If reading fails, bodyToString has already posted error and returns null, so finished still
    // follows, carrying a null response.
    params.put("response", stripBOM(bodyToString(response)));
    return params;
  }

  private String stripBOM(String body) {
    if (body != null && body.startsWith(UTF8_BOM)) {
      body = body.substring(1);
    }
    return body;
  }

  /**
   * readBytes feeds every chunk to the processor until the stream ends. The final notifyProgress
   * reports the complete count, because the throttle may have skipped the last chunks. The input
   * is closed whether reading succeeds or not.
   */
  private String bodyToString(Response response) {
    InputStream input = null;
    ResponseBodyProcessor processor = new ResponseBodyProcessor(response.body());
    try {
      input = getInputStream(response);
      String result = ByteStreams.readBytes(input, processor);
      processor.notifyProgress();
      return result;
    } catch (Exception e) {
      notifyStateChangeAsync("error");
      return null;
    } finally {
      Closeables.closeQuietly(input);
    }
  }

  private InputStream getInputStream(Response response) throws IOException {
    InputStream input = response.body().byteStream();
    String contentEncoding = response.header("Content-Encoding");
    // Only an exact, lowercase gzip value is unwrapped; any other encoding is passed on as raw
    // bytes.
    if (contentEncoding != null && contentEncoding.equals(ENCODING_GZIP)) {
      try {
        input = new GZIPInputStream(input);
      } catch (IOException ignore) {
      }
    }
    return input;
  }

  @Override
  public void onFailure(Call call, IOException exception) {
    // Timeouts get their own state; every other IOException becomes error.
    if (exception instanceof SocketTimeoutException) {
      notifyStateChangeAsync("timeout");
    } else {
      notifyStateChangeAsync("error");
    }
  }

  private void notifyStateChangeAsync(String state) {
    notifyStateChangeAsync(state, new HashMap<String, Object>());
  }

  private void notifyStateChangeAsync(String state, Map<String, Object> params) {
    // The state is written into the caller's map, and that same map is handed to the posted
    // Runnable.
    params.put("state", state);
    handler.post(new Runnable() {
      @Override
      public void run() {
        httpRequest.notifyEvent("StateChange", params);
      }
    });
  }

  private class ResponseBodyProcessor implements ByteProcessor<String> {

    private long loaded;
    private final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    private long notifyTime;
    private Charset charSet;
    /**
     * When the server gives no length (-1), total is reported as 0 with lengthComputable false.
     */
    private Long contentLength;
    private Boolean lengthComputable;

    public ResponseBodyProcessor(ResponseBody responseBody) {
      notifyTime = System.currentTimeMillis();
      initLength(responseBody);
      initCharSet(responseBody);
    }

    private void initLength(ResponseBody responseBody) {
      long length = responseBody.contentLength();
      if (length != -1) {
        contentLength = length;
        lengthComputable = true;
      } else {
        contentLength = 0L;
        lengthComputable = false;
      }
    }

    private void initCharSet(ResponseBody body) {
      MediaType contentType = body.contentType();
      if (contentType != null && contentType.charset() != null) {
        charSet = contentType.charset();
      } else {
        // UTF-8 is the fallback when the Content-Type is missing or has no charset parameter.
        charSet = Charset.forName("UTF-8");
      }
    }

    @Override
    public boolean processBytes(byte[] buffer, int off, int len) throws IOException {
      outputStream.write(buffer, off, len);
      loaded += len;
      long currentTime = System.currentTimeMillis();
      // Throttle example with the 500 ms interval: chunks arriving 200 ms and 450 ms after the
      // last report are only buffered. A chunk at 520 ms triggers a report and resets notifyTime.
      if (currentTime - notifyTime >= progressInterval) {
        notifyTime = currentTime;
        notifyProgress();
      }
      // Returning true tells ByteStreams to keep reading.
      return true;
    }

    private void notifyProgress() {
      // The current counts are boxed into a new map here, so each posted event carries the values
      // of this moment.
      final Map<String, Object> params = new HashMap<>();
      params.put("loaded", loaded);
      params.put("total", contentLength);
      params.put("lengthComputable", lengthComputable);
      handler.post(new Runnable() {
        @Override
        public void run() {
          httpRequest.notifyEvent("DownloadProgress", params);
        }
      });
    }

    @Override
    public String getResult() {
      // All buffered bytes are decoded in one go, so a multi-byte character split across chunks
      // still decodes correctly.
      return new String(outputStream.toByteArray(), charSet);
    }
  }

}
