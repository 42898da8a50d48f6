/*
 * Checks how TabrisActivity finds and runs an app's main script: from bundled assets, from a file
 * URI whose package.json names the main file, from an HTTP server, and from a stored patch. Each
 * test starts the activity through the base class and then inspects the scripts handed to the
 * engine, or the files and state left behind. Two further tests cover a notify round trip to the
 * script and a cookie that survives from one activity instance to the next. The local HTTP servers
 * bind to port 0 on loopback, so each gets a free port.
 */
package com.eclipsesource.tabris.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.tabris.android.internal.OkHttpClientFactory;
import com.eclipsesource.tabris.android.internal.javascript.PatchManager;
import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.Request;

public class StartTest extends TabrisTestCase {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void loadsMainScriptFromAssetsAndReleasesEngineOnDestroy() throws IOException {
    start( EXAMPLE_APP );

    // The engine should have received exactly one script, equal to the asset file read from the
    // source tree.
    assertEquals( Collections.singletonList( read( "src/main/assets/example/app.js" ) ), engine.getScripts() );
    // Walks the full lifecycle down to destroy, which is what should release the engine.
    controller.pause().stop().destroy();
    assertTrue( engine.isReleased() );
  }

  @Test
  public void loadsMainScriptFromFileUriOrNothingWhenMissing() throws IOException {
    File app = folder.newFolder( "app" );
    write( new File( app, "package.json" ), "{\"main\": \"lib/main.js\"}" );
    write( new File( app, "lib/main.js" ), "file script" );

    // package.json maps main to lib/main.js, so that file's text is the only script run.
    start( app.toURI().toString() );
    assertEquals( Collections.singletonList( "file script" ), engine.getScripts() );
    controller.pause().stop().destroy();
    // Rewrites package.json in the same folder so that main points at a file that does not exist.
    write( new File( app, "package.json" ), "{\"main\": \"missing.js\"}" );
    // The restart builds a new activity and a new engine, so the empty list below comes only from
    // this second start.
    start( app.toURI().toString() );

    assertEquals( Collections.emptyList(), engine.getScripts() );
  }

  @Test
  public void loadsMainScriptFromHttp() throws IOException {
    // The server answers under /app/, so "./main.js" resolves to /app/main.js.
    HttpServer server = serve( "{\"main\": \"./main.js\"}", "http script" );
    try {
      start( "http://127.0.0.1:" + server.getAddress().getPort() + "/app" );
    } finally {
      // The script is already loaded once start returns, so stopping the server before the
      // assertion is fine; finally also stops it if start throws.
      server.stop( 0 );
    }

    assertEquals( Collections.singletonList( "http script" ), engine.getScripts() );
  }

  @Test
  public void prefersPatchOfCurrentVersionAndDeletesOtherVersions() throws IOException {
    File patchDir = PatchManager.getPatchDir( org.robolectric.RuntimeEnvironment.getApplication() );
    // Patch folders are keyed by the SHA-1 of the base URI string as UTF-8.
    String sha1 = Hashing.sha1().hashString( EXAMPLE_APP, Charsets.UTF_8 ).toString();
    // Two versions, 100 and 200, sit under top-level folder "1", and one under "0"; the test
    // expects version 200 under "1" to be run and folder "0" to be deleted.
    write( new File( patchDir, "1/" + sha1 + "/100/package.json" ), "{\"main\": \"old.js\"}" );
    write( new File( patchDir, "1/" + sha1 + "/100/old.js" ), "older patch" );
    write( new File( patchDir, "1/" + sha1 + "/200/package.json" ), "{\"main\": \"new.js\"}" );
    write( new File( patchDir, "1/" + sha1 + "/200/new.js" ), "newest patch" );
    write( new File( patchDir, "0/" + sha1 + "/100/package.json" ), "{}" );

    start( EXAMPLE_APP );

    assertEquals( Collections.singletonList( "newest patch" ), engine.getScripts() );
    assertEquals( Collections.singletonList( "1" ), Arrays.asList( patchDir.list() ) );
  }

  @Test
  public void notifyReachesScriptAndReturnsItsAnswer() {
    start( EXAMPLE_APP );
    create( "c1", "tabris.Crypto", map() );
    // The registry maps the id given to create to the native object built for it.
    Object crypto = activity.getWidgetToolkit().getObjectRegistry().getObject( "c1", Object.class );
    // Makes the recording NOTIFY function return true, which notify should pass back.
    notifyAnswer = true;

    assertTrue( activity.getRemoteObject( crypto ).notify( "event", "key", "value" ) );
    // The recorded arguments are target c1, event name "event" and the properties map {key=value}.
    assertEquals( Collections.singletonList( map( "key", "value" ) ), events( "c1", "event" ) );
    destroy( "c1" );
    // Once destroyed, the object no longer has a remote object.
    assertNull( activity.getRemoteObject( crypto ) );
  }

  @Test
  public void cookiesOutliveTheActivity() throws IOException {
    // A one-element array so that the handler, an anonymous class, can write to it.
    final String[] cookie = new String[ 1 ];
    HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
    server.createContext( "/", new HttpHandler() {
      @Override
      public void handle( HttpExchange exchange ) throws IOException {
        // Keeps the Cookie header of the latest request, or null if it sent none.
        cookie[ 0 ] = exchange.getRequestHeaders().getFirst( "Cookie" );
        // Max-Age makes the cookie persistent rather than tied to one session.
        exchange.getResponseHeaders().add( "Set-Cookie", "session=42; Max-Age=3600" );
        // A length of -1 sends a response with no body.
        exchange.sendResponseHeaders( 200, -1 );
        exchange.close();
      }
    } );
    server.start();
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    try {
      // The first request comes from a client built for the first activity.
      OkHttpClientFactory.create( start( EXAMPLE_APP ) ).newCall( new Request.Builder().url( url ).build() ).execute().close();
      controller.pause().stop().destroy();
      // The first request could not yet carry the cookie.
      assertFalse( "session=42".equals( cookie[ 0 ] ) );

      // A new activity and a new client: the cookie must come from a store that outlived the first
      // activity.
      OkHttpClientFactory.create( start( EXAMPLE_APP ) ).newCall( new Request.Builder().url( url ).build() ).execute().close();
    } finally {
      server.stop( 0 );
    }
    assertEquals( "session=42", cookie[ 0 ] );
  }

  private static HttpServer serve( final String packageJson, final String script ) throws IOException {
    HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
    server.createContext( "/app/", new HttpHandler() {
      @Override
      public void handle( HttpExchange exchange ) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Only package.json and main.js have content; any other path gets an empty body.
        byte[] body = ( path.equals( "/app/package.json" ) ? packageJson : path.equals( "/app/main.js" ) ? script : "" ).getBytes( Charsets.UTF_8 );
        // An empty body becomes a 404 with no body (length -1); otherwise a 200 with the exact
        // byte count.
        exchange.sendResponseHeaders( body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length );
        exchange.getResponseBody().write( body );
        exchange.close();
      }
    } );
    server.start();
    return server;
  }

  private static void write( File file, String content ) throws IOException {
    // Creates missing parent folders such as lib/ before writing.
    file.getParentFile().mkdirs();
    Files.asCharSink( file, Charsets.UTF_8 ).write( content );
  }

  private static String read( String path ) throws IOException {
    // The path is relative to the working directory of the test run.
    return Files.asCharSource( new File( path ), Charsets.UTF_8 ).read();
  }
}
