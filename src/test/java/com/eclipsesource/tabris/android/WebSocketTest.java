/*
 * Connects tabris.WebSocket to an OkHttp MockWebServer on loopback that either echoes each message
 * or closes as soon as the socket opens. Socket events arrive off the main thread, so the tests
 * poll with awaitEvent or await, which run the main looper until enough events are recorded.
 * Checks cover text and binary sends, the negotiated protocol, binaryType, a second connect, clean
 * closes from either side, and an unreachable server.
 */
package com.eclipsesource.tabris.android;

import static org.junit.Assert.*;

import com.eclipsesource.tabris.android.internal.toolkit.view.WebSocket;
import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;
import com.eclipsesource.v8.utils.typedarrays.TypedArray;

import org.junit.After;
import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.ws.WebSocketListener;
import okio.Buffer;

public class WebSocketTest extends TabrisTestCase {

  /**
   * A new server per test instance, shut down after each test.
   */
  private final MockWebServer server = new MockWebServer();

  @After
  public void shutDownServer() throws Exception {
    server.shutdown();
  }

  @Test
  public void echoesTextAndBytesAndClosesCleanly() throws Exception {
    String url = serve( true );
    // The server's Sec-WebSocket-Protocol header picks "chat" from the offered "chat" and "x".
    assertEquals( "chat", awaitEvent( "ws", "open" ).get( "protocol" ) );
    call( "ws", "send", map( "data", "hi" ) );
    assertEquals( "hi", await( "message", 1 ).get( "data" ) );
    // The text "hi" counts 2 bytes, compared as an int; the binary sends below compare as long.
    assertEquals( 2, await( "bufferProcess", 1 ).get( "byteLength" ) );
    call( "ws", "send", map( "data", new ArrayBuffer( new byte[]{ 1, 2, 3 } ) ) );
    assertArrayEquals( new byte[]{ 1, 2, 3 }, bytes( await( "message", 2 ) ) );
    assertEquals( 3L, await( "bufferProcess", 2 ).get( "byteLength" ) );
    // Offset 1, length 2 over {1, 2, 3} sends just {2, 3}.
    call( "ws", "send", map( "data", new TypedArray( new ArrayBuffer( new byte[]{ 1, 2, 3 } ), 1, 2 ) ) );
    assertArrayEquals( new byte[]{ 2, 3 }, bytes( await( "message", 3 ) ) );
    set( "ws", map( "binaryType", "arraybuffer" ) );
    set( "ws", map( "binaryType", "nothing" ) );
    assertEquals( "arraybuffer", get( "ws", "binaryType" ) );
    try {
      // Connecting a socket that is already open must throw IllegalStateException.
      activity.getWidgetToolkit().getObjectRegistry().getObject( "ws", WebSocket.class ).connect( url, null );
      fail();
    } catch( IllegalStateException expected ) {
    }
    call( "ws", "close", map( "code", 1000, "reason", "done" ) );
    assertEquals( map( "code", 1000, "reason", "done", "wasClean", true ), awaitEvent( "ws", "close" ) );
  }

  @Test
  public void serverCloseAndUnreachableServerSendClose() throws Exception {
    serve( false );
    // The server closes right after opening with 1001 "bye", which must count as a clean close.
    assertEquals( map( "code", 1001, "reason", "bye", "wasClean", true ), awaitEvent( "ws", "close" ) );
    // Sending after the close must not throw; the close count checked below stays at one.
    call( "ws", "send", map( "data", "late" ) );
    // Binding to port 0 and closing again leaves a port with nothing listening.
    ServerSocket closed = new ServerSocket( 0, 1, InetAddress.getByName( "127.0.0.1" ) );
    closed.close();
    create( "ws2", "tabris.WebSocket", map( "url", "ws://127.0.0.1:" + closed.getLocalPort() + "/" ) );
    assertNotNull( awaitEvent( "ws2", "error" ).get( "data" ) );
    // Failing to connect gives an error event, then a close with code 1006.
    assertEquals( 1006, awaitEvent( "ws2", "close" ).get( "code" ) );
    assertEquals( 1, events( "ws", "close" ).size() );
  }

  private String serve( final boolean echo ) throws Exception {
    server.enqueue( new MockResponse().setHeader( "Sec-WebSocket-Protocol", "chat" )
      .withWebSocketUpgrade( new WebSocketListener() {
      // Kept from onOpen so that onMessage can echo on it.
      okhttp3.ws.WebSocket socket;
      public void onOpen( okhttp3.ws.WebSocket socket, Response response ) {
        this.socket = socket;
        if( !echo ) {
          try {
            // Closing from the server side; any exception from close is ignored.
            socket.close( 1001, "bye" );
          } catch( Exception ignore ) {
          }
        }
      }
      public void onMessage( ResponseBody body ) throws java.io.IOException {
        // Echoes the same bytes with the same content type.
        socket.sendMessage( RequestBody.create( body.contentType(), body.bytes() ) );
      }
      public void onFailure( java.io.IOException e, Response response ) {
      }
      public void onPong( Buffer payload ) {
      }
      public void onClose( int code, String reason ) {
      }
    } ) );
    server.start( InetAddress.getByName( "127.0.0.1" ), 0 );
    String url = "ws://127.0.0.1:" + server.getPort() + "/";
    start( EXAMPLE_APP );
    // Offers two protocols so that the server's choice can be checked.
    create( "ws", "tabris.WebSocket", map( "url", url, "protocol", Arrays.asList( "chat", "x" ) ) );
    return url;
  }

  private Map<String, Object> await( String event, int count ) throws InterruptedException {
    // Polls at most 1000 times with a 10 ms pause, about ten seconds.
    for( int i = 0; i < 1000 && events( "ws", event ).size() < count; i++ ) {
      idleMainLooper();
      Thread.sleep( 10 );
    }
    // Returns the count-th event, counting from 1; if fewer arrived, get throws
    // IndexOutOfBoundsException.
    return events( "ws", event ).get( count - 1 );
  }

  private static byte[] bytes( Map<String, Object> event ) {
    return ( ( ArrayBuffer )event.get( "data" ) ).getByteBuffer().array();
  }
}
