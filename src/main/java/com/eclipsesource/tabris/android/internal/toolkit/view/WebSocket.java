/*
 * Bridges an OkHttp WebSocket to a remote object held by the activity. connect builds the
 * handshake request and enqueues it, and OkHttp's listener callbacks for open, message, failure
 * and close become open, message, error and close notifications posted to the UI thread. Outgoing
 * text and binary data is wrapped in request bodies and written by tasks on an executor, which
 * also performs close. Each write reports its progress as bufferProcess notifications. The socket
 * field is set only in onOpen and cleared on close or failure, and every write to it holds the
 * activity's monitor, because callbacks and executor tasks run on different threads.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.support.annotation.NonNull;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.ws.WebSocketCall;
import okhttp3.ws.WebSocketListener;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class WebSocket implements WebSocketListener {

  /**
   * Sent as the close code when the connection ends through a failure or a failed close, always
   * with wasClean false.
   */
  private static final int CLOSE_CODE_ABNORMAL_TERMINATION = 1006;
  private final TabrisActivity activity;
  private okhttp3.ws.WebSocket socket;
  private OkHttpClient okHttpClient;
  private final ExecutorService executorService;
  private BinaryType binaryType;

  /**
   * Each constant carries the lowercase string that getName returns.
   */
  public enum BinaryType {
    BLOB("blob"), ARRAY_BUFFER("arraybuffer");

    private String name;

    BinaryType(String name) {
      this.name = name;
    }

    public String getName() {
      return this.name;
    }
  }

  public WebSocket(TabrisActivity activity, OkHttpClient okHttpClient) {
    this(activity, okHttpClient, Executors.newCachedThreadPool());
  }

  /**
   * The public constructor passes a cached thread pool, which may run send and close tasks on
   * several threads at once; this is why those tasks lock before touching the socket.
   */
  WebSocket(TabrisActivity activity, OkHttpClient okHttpClient, ExecutorService executorService) {
    this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
    this.okHttpClient = ParamCheck.notNull(okHttpClient, TabrisActivity.class);
    this.executorService = executorService;
    this.binaryType = BinaryType.BLOB;
  }

  /**
   * A second connect is rejected only once a socket has been assigned, which happens in onOpen
   * after the handshake succeeds; results arrive later through the listener methods.
   */
  public void connect(String url, List<String> protocol) {
    if (socket != null) {
      throw new IllegalStateException("The WebSocket is already connected");
    }

    Request request = createRequest(url, protocol);
    openSocket(request);
  }


  void openSocket(Request request) {
    WebSocketCall.create(okHttpClient, request).enqueue(this);
  }

  private Request createRequest(String url, List<String> protocol) {
    Request.Builder builder = new Request.Builder();
    builder.url(url);
    // A null list sends no protocol header; otherwise the entries are joined with a comma and a
    // space, so chat and json become "chat, json", and an empty list gives an empty header value.
    if (protocol != null) {
      builder.addHeader("Sec-WebSocket-Protocol", Joiner.on(", ").join(protocol));
    }
    return builder.build();
  }

  /**
   * Stores the live socket under the activity lock so that executor tasks see it, then reports the
   * negotiated protocol and extensions, each falling back to an empty string when the server sent
   * no such header.
   */
  public void onOpen(final okhttp3.ws.WebSocket socket, final Response response) {
    synchronized (activity) {
      this.socket = socket;
    }
    activity.getWidgetToolkit().executeInUiThread(new Runnable() {
      @Override
      public void run() {
        HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("protocol", response.header("Sec-WebSocket-Protocol", ""));
        arguments.put("extensions", response.header("Sec-WebSocket-Extensions", ""));
        getRemoteObject().notify("open", arguments);
      }
    });
  }

  @Override
  public void onFailure(final IOException exception, final Response response) {
    activity.getWidgetToolkit().executeInUiThread(new Runnable() {
      @Override
      public void run() {
        // An EOFException is reported with a fixed message; any other exception's message is
        // passed on as it is, null included.
        String errorMessage = exception instanceof EOFException ? "Could not reach server" : exception.getMessage();
        getRemoteObject().notify("error", "data", errorMessage);
      }
    });
    // The failure is then reported as an abnormal close with no reason, and the socket is dropped
    // so that later sends and closes do nothing and connect is allowed again.
    synchronized (activity) {
      notifyClose(CLOSE_CODE_ABNORMAL_TERMINATION, null, false /* was clean */);
      socket = null;
    }
  }

  public void onMessage(ResponseBody responseBody) throws IOException {
    try {

      // The body is converted on OkHttp's thread and only the result is posted; a read error is
      // logged and no message is sent, and the finally block closes the body in every case.
      final Object data = getMessageData(responseBody);
      activity.getWidgetToolkit().executeInUiThread(new Runnable() {
        @Override
        public void run() {
        getRemoteObject().notify("message", "data", data);
        }
      });
    }
    catch (IOException e) {
      activity.logError("Could not handle WebSocket message", e);
    }
    finally {
      responseBody.close();
    }
  }

  @NonNull
  private Object getMessageData(ResponseBody responseBody) throws IOException {
    // The media type is compared by identity with OkHttp's TEXT constant: text frames become a
    // String, and anything else becomes the raw bytes in a V8 ArrayBuffer.
    return responseBody.contentType() == okhttp3.ws.WebSocket.TEXT
      ? responseBody.string()
      : new ArrayBuffer(responseBody.bytes());
  }

  public void onClose(final int code, final String reason) {
    synchronized (activity) {
      // Cleared before notifying, so sends queued after the peer closed are skipped.
      socket = null;
    }
    activity.getWidgetToolkit().executeInUiThread(new Runnable() {
      @Override
      public void run() {
        // A close from the peer counts as clean.
        notifyClose(code, reason, true);
      }
    });
  }

  public void onPong(Buffer payload) {
  }

  public void send(ByteBuffer data) {
      // The buffer is streamed from its current position as a binary frame, and reading it
      // advances that position.
      this.send(new ByteBufferRequestBody(data, okhttp3.ws.WebSocket.BINARY));
  }

  public void send(String data) {
    this.send(new ByteArrayRequestBody(data.getBytes(Charsets.UTF_8), okhttp3.ws.WebSocket.TEXT));
  }

  /**
   * Runs on the executor so that the caller never waits on the network. A message sent while no
   * socket is open is dropped without notice, and a send error is logged and followed by a close
   * request with code 0.
   */
  private void send(final RequestBody requestBody) {
    executorService.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (activity) {
          if (socket != null) {
            try {
              socket.sendMessage(requestBody);
            } catch (Exception e) {
              activity.logError("Could not send message through WebSocket", e);
              WebSocket.this.close(0, null);
            }
          }
        }
      }
    });
  }

  /**
   * Also asynchronous. On success the socket is cleared without a local close notification, while
   * a failing close reports an abnormal close and leaves the field set.
   */
  public void close(final int code, final String reason) {
    executorService.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (activity) {
          if (socket != null) {
            try {
              socket.close(code, reason);
              socket = null;
            } catch (Exception e) {
              activity.logError("Could not close WebSocket", e);
              notifyClose(CLOSE_CODE_ABNORMAL_TERMINATION, null, false /* was clean */);
            }
          }
        }
      }
    });
  }

  private void notifyClose(final int code, final String reason, final boolean wasClean) {
    activity.getWidgetToolkit().executeInUiThread(new Runnable() {
      @Override
      public void run() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("reason", reason);
        params.put("wasClean", wasClean);
        getRemoteObject().notify("close", params);
      }
    });
  }

  private RemoteObject getRemoteObject() {
    return this.activity.getRemoteObject(this);
  }

  public void setBinaryType(BinaryType value) {
    this.binaryType = value;
  }

  public BinaryType getBinaryType() {
    return this.binaryType;
  }

  private class ByteBufferInputStream extends InputStream {

    private ByteBuffer buffer;

    ByteBufferInputStream(ByteBuffer buffer) {
      this.buffer = buffer;
    }

    @Override
    public int read() throws IOException {
      // The mask maps the signed byte into 0..255, so a 0xFF byte comes back as 255 and is not
      // confused with the -1 end marker.
      return !buffer.hasRemaining() ? -1 : buffer.get() & 0xFF;
    }

    @Override
    public int read(@NonNull byte[] bytes, int off, int len) throws IOException {
      int read;
      if (!buffer.hasRemaining()) {
        read = -1;
      } else {
        // Copies at most what remains: with 5000 bytes left and len 2048, 2048 bytes are copied
        // and 2952 remain.
        read = Math.min(len, buffer.remaining());
        buffer.get(bytes, off, read);
      }
      return read;
    }
  }

  private class ByteBufferRequestBody extends RequestBody {

    private final MediaType contentType;
    private ByteBuffer byteBuffer;

    ByteBufferRequestBody(ByteBuffer byteBuffer, MediaType contentType){
      this.contentType = contentType;
      this.byteBuffer =  byteBuffer;
    }

    @Override
    public MediaType contentType() {
      return contentType;
    }

    @Override
    public long contentLength() throws IOException {
      // Reports the buffer's limit, which equals the number of bytes streamed only when the
      // position starts at zero.
      return byteBuffer.limit();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
      Source source = null;
      try {
        source = Okio.source(new ByteBufferInputStream(byteBuffer));
        long read;
        // Each pass moves up to 2048 bytes into the sink's buffer, flushes them and reports the
        // chunk size; a 5000-byte buffer gives chunks of 2048, 2048 and 904 before read returns
        // -1.
        while ((read = source.read(sink.buffer(), 2048)) != -1) {
          sink.flush();
          final long finalRead = read;
          activity.getWidgetToolkit().executeInUiThread(new Runnable() {
            @Override
            public void run() {
            getRemoteObject().notify("bufferProcess", "byteLength", finalRead);
            }
          });
        }
      }
      finally {
        // A failing close is only logged, so it does not replace an exception thrown by the write
        // loop.
        if(source != null) {
          try {
            source.close();
          } catch (IOException e) {
            activity.logError("Could not close source when writing WebSocket data", e);
          }
        }
      }
    }
  }

  private class ByteArrayRequestBody extends RequestBody {

    private final MediaType contentType;
    private final byte[] content;

    ByteArrayRequestBody(byte[] content, MediaType contentType){
      this.contentType = contentType;
      this.content =  content;
    }

    @Override
    public MediaType contentType() {
      return contentType;
    }

    @Override
    public long contentLength() throws IOException {
      return content.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The whole array goes out in one write, followed by a single bufferProcess notification
        // that carries its full length.
        sink.write(content, 0, content.length);
        activity.getWidgetToolkit().executeInUiThread(new Runnable() {
          @Override
          public void run() {
            getRemoteObject().notify("bufferProcess", "byteLength", content.length);
          }
        });
    }
  }
}
