/*
 * Robolectric tests for tabris.HttpRequest against a MockWebServer, hand-run ServerSockets and the
 * asset app. send creates a request object and calls send on it, starting the example app first if
 * there is no live activity. await polls the StateChange events and joins their states into a
 * string until the wanted one appears, and value reads one field from the nth StateChange.
 */
package com.eclipsesource.tabris.android;

import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;

import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;
import com.eclipsesource.v8.utils.typedarrays.TypedArray;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.After;
import org.junit.Test;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.GzipSink;
import okio.Okio;

public class HttpRequestTest extends TabrisTestCase {

  private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
  private final MockWebServer server = new MockWebServer();

  @After
  public void stopServer() throws Exception {
    server.shutdown();
  }

  @Test
  public void getSendsStatesAndProgress() throws Exception {
    send( "r", "GET", serve( new MockResponse().setBody( "hi" ).addHeader( "X-A", "b" ) ) );

    assertEquals( " headers loading finished", await( "r", "finished" ) );
    Map<?, ?> progress = awaitEvent( "r", "DownloadProgress" );
    // Index 0 is the headers StateChange with code, message and headers, and index 2 is the
    // finished one carrying the response text; loaded and total are 2 for the two bytes of hi.
    assertEquals( asList( 200, "OK", "b", "hi", 2L, 2L ),
                  asList( value( "r", 0, "code" ), value( "r", 0, "message" ), ( ( Map<?, ?> )value( "r", 0, "headers" ) ).get( "X-A" ),
                          value( "r", 2, "response" ), progress.get( "loaded" ), progress.get( "total" ) ) );
  }

  @Test
  public void sendsBodiesAndCookiesDecodesGzip() throws Exception {
    Buffer gzip = new Buffer();
    Okio.buffer( new GzipSink( gzip ) ).writeUtf8( "zip" ).close();
    // The three responses are taken in order: the first sets a cookie on the POST reply, the
    // second answers the PUT with gzip after 200 ms, and the third answers the typed-array POST.
    String url = serve( new MockResponse().addHeader( "Set-Cookie", "k=v" ),
                        new MockResponse().setBody( gzip ).addHeader( "Content-Encoding", "gzip" ).setBodyDelay( 200, MILLISECONDS ),
                        new MockResponse() );
    ArrayBuffer bytes = new ArrayBuffer( new byte[]{ 0, 1, 2, -1, 5 } );
    send( "s", "POST", url, "data", "text", "headers", map( "X-B", "c" ) );
    await( "s", "finished" );
    send( "a", "PUT", url, "data", bytes, "headers", map( "Accept-Encoding", "gzip" ) );
    await( "a", "finished" );
    // This view covers bytes 1 to 3, so only 01 02 ff are sent, while the PUT sent all five as
    // 000102ff05.
    send( "t", "POST", url, "data", new TypedArray( bytes, 1, 3 ) );

    RecordedRequest post = server.takeRequest();
    RecordedRequest put = server.takeRequest();
    assertEquals( asList( "text", "c", "000102ff05", "k=v", "zip", "0102ff" ),
                  asList( post.getUtf8Body(), post.getHeader( "X-B" ), put.getBody().readByteString().hex(),
                          put.getHeader( "Cookie" ), value( "a", 2, "response" ), server.takeRequest().getBody().readByteString().hex() ) );
  }

  @Test
  public void relativeUrlReachesAppBase() throws Exception {
    // Starting from a server URL that ends in app loads package.json, then the main script a, then
    // the relative request data, all resolved under /app/.
    start( serve( new MockResponse().setBody( "{\"main\":\"a\"}" ), new MockResponse(), new MockResponse() ) + "app" );
    send( "r", "GET", "data" );

    assertEquals( "/app/package.json/app/a/app/data",
                  server.takeRequest().getPath() + server.takeRequest().getPath() + server.takeRequest().getPath() );
  }

  @Test
  public void failuresSendTimeoutOrError() throws Exception {
    // With a backlog of 1 and no accept, connects pile up until one times out, and the catch ends
    // the loop there. The port then takes no new connection, so the request with a 300 ms timeout
    // reaches the timeout state.
    ServerSocket full = new ServerSocket( 0, 1, LOOPBACK );
    try {
      for( int i = 0; i < 9; i++ ) {
        new Socket().connect( full.getLocalSocketAddress(), 200 );
      }
    } catch( java.net.SocketTimeoutException backlogFull ) {
    }
    send( "t", "GET", url( full.getLocalPort() ), "timeout", 300 );
    String states = await( "t", "timeout" );
    full.close();
    send( "u", "GET", url( full.getLocalPort() ) );
    send( "m", "GET", "foo://x" );
    send( "n", null, url( 1 ) );

    assertEquals( " timeout error error error", states + await( "u", "error" ) + await( "m", "error" ) + await( "n", "error" ) );
  }

  @Test
  public void abortAndDestroyCancel() throws Exception {
    // The test acts as the server: for each request it accepts the connection, reads the first
    // bytes so the request is in flight, then aborts or destroys the request.
    ServerSocket socket = new ServerSocket( 0, 9, LOOPBACK );
    for( String id : asList( "a", "d" ) ) {
      send( id, "GET", url( socket.getLocalPort() ) );
      Socket connection = socket.accept();
      connection.setSoTimeout( 5000 );
      connection.getInputStream().read( new byte[ 8192 ] );
      if( id.equals( "a" ) ) {
        call( id, "abort", map() );
      } else {
        destroy( id );
      }
      // Reading to end of stream returns only when the client closes the connection, which is how
      // cancelling shows here; the 5 s socket timeout bounds the wait.
      while( connection.getInputStream().read() != -1 ) {
      }
    }
    assertEquals( "aborted", value( "a", 0, "state" ) );
    socket.close();
  }

  @Test
  public void assetUrlAnswersWithAsset() throws Exception {
    // URLs under the asset app are answered from packaged files: package.json gives 200 and its
    // text, while a missing file ends in error.
    send( "a", "GET", EXAMPLE_APP + "/package.json" );
    send( "m", "GET", EXAMPLE_APP + "/missing" );

    assertEquals( asList( " headers loading finished error", 200, true ),
                  asList( await( "a", "finished" ) + await( "m", "error" ), value( "a", 0, "code" ),
                          value( "a", 2, "response" ).toString().contains( "\"main\": \"app.js\"" ) ) );
  }

  @Test
  public void strictSslDecidesOnSelfSignedServer() throws Exception {
    KeyPair pair = KeyPairGenerator.getInstance( "RSA" ).generateKeyPair();
    X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
    X500Principal name = new X500Principal( "CN=127.0.0.1" );
    generator.setSerialNumber( BigInteger.ONE );
    generator.setIssuerDN( name );
    generator.setSubjectDN( name );
    generator.setNotBefore( new Date( 0 ) );
    generator.setNotAfter( new Date( 4000000000000L ) );
    generator.setPublicKey( pair.getPublic() );
    generator.setSignatureAlgorithm( "SHA256withRSA" );
    KeyStore store = KeyStore.getInstance( "PKCS12" );
    store.load( null, null );
    char[] password = { 'p' };
    store.setKeyEntry( "k", pair.getPrivate(), password, new Certificate[]{ generator.generate( pair.getPrivate() ) } );
    KeyManagerFactory keys = KeyManagerFactory.getInstance( "PKIX" );
    keys.init( store, password );
    SSLContext context = SSLContext.getInstance( "TLS" );
    context.init( keys.getKeyManagers(), null, null );
    server.useHttps( context.getSocketFactory(), false );
    String url = serve( new MockResponse().setBody( "tls" ) ).replace( "http", "https" );
    // With strictSSL false the self-signed server is accepted. After tearDownActivity, send starts
    // a fresh activity without that extra, and the same server then gives an error.
    start( createIntent( EXAMPLE_APP ).putExtra( "strictSSL", false ) );
    send( "l", "GET", url );
    await( "l", "finished" );
    tearDownActivity();
    send( "s", "GET", url );

    assertEquals( "tls error", value( "l", 2, "response" ) + await( "s", "error" ) );
  }

  private String serve( MockResponse... responses ) throws Exception {
    for( MockResponse response : responses ) {
      server.enqueue( response );
    }
    server.start( LOOPBACK, 0 );
    return url( server.getPort() );
  }

  private static String url( int port ) {
    return "http://127.0.0.1:" + port + "/";
  }

  private void send( String id, String method, String url, Object... more ) {
    if( activity == null || activity.isDestroyed() ) {
      start( EXAMPLE_APP );
    }
    // method and url are put after the extra pairs, so they override any same-named keys in more.
    Map<String, Object> properties = map( more );
    properties.put( "method", method );
    properties.put( "url", url );
    create( id, "tabris.HttpRequest", map() );
    call( id, "send", properties );
  }

  private Object value( String id, int index, String key ) {
    return events( id, "StateChange" ).get( index ).get( key );
  }

  /**
   * Polls up to 500 times, 10 ms apart, for about 5 s; each round runs the main looper and
   * rebuilds the string from all StateChange events. On timeout it returns whatever states it has,
   * so the assertion that follows shows them.
   */
  private String await( String id, String state ) throws InterruptedException {
    String states = "";
    for( int i = 0; i < 500 && !states.contains( state ); i++, Thread.sleep( 10 ) ) {
      idleMainLooper();
      states = "";
      for( Map<?, ?> event : events( id, "StateChange" ) ) {
        states += " " + event.get( "state" );
      }
    }
    return states;
  }
}
