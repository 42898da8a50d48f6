/*
 * Robolectric tests that drive the tabris.App object through the TabrisTestCase helpers: start
 * launches the activity, call and listen send operations, and get, events and awaitEvent read the
 * answers and events. The patch tests serve a zip built in memory from a local HttpServer, which
 * stopServer shuts after each test so that later tests start without a server.
 */
package com.eclipsesource.tabris.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppTest extends TabrisTestCase {

  private static final String APP = "tabris.App";
  private HttpServer server;

  @After
  public void stopServer() {
    if( server != null ) {
      server.stop( 0 );
    }
  }

  @Test
  public void getAnswersThePackagesFacts() {
    start( EXAMPLE_APP );
    assertEquals( "1.0", get( APP, "version" ) );
    assertEquals( 1, get( APP, "versionId" ) );
    assertEquals( "com.eclipsesource.tabris.android", get( APP, "id" ) );
    assertEquals( "1.10.0", get( APP, "tabrisJsVersion" ) );
    assertEquals( EXAMPLE_APP, get( APP, "resourceBaseUrl" ) );
  }

  @Test
  public void installedPatchIsLoadedAfterReload() throws Exception {
    start( EXAMPLE_APP );
    // The patch carries its own package.json whose main is p.js, so after reload the engine should
    // hold only the text of p.js.
    call( APP, "installPatch", map( "url", serve( zip( "patch.json", "{\"v\":2}", "package.json",
      "{\"main\":\"p.js\"}", "p.js", "patched()" ) ) ) );
    assertEquals( "{\"v\":2}", awaitEvent( APP, "patchInstall" ).get( "success" ) );

    call( APP, "reload", map() );
    idleMainLooper();

    assertTrue( activity.isDestroyed() );
    // The activity and engine fields still point at the destroyed instance, so they are fetched
    // again from the controller before reading.
    activity = controller.get();
    engine = activity.getJavaScriptBridge().getEngine();
    assertEquals( "[patched()]", engine.getScripts().toString() );
    assertTrue( ( ( String )get( APP, "resourceBaseUrl" ) ).contains( "/.tabris/app-patch/1/" ) );
  }

  @Test
  public void installPatchReportsServerError() throws Exception {
    start( EXAMPLE_APP );
    // serve(null) makes the handler answer 404 with no body.
    call( APP, "installPatch", map( "url", serve( null ) ) );
    assertEquals( "Server response: (404) Not Found", awaitEvent( APP, "patchInstall" ).get( "error" ) );
  }

  @Test
  public void installPatchRefusesEntryOutsidePatchFolder() throws Exception {
    start( EXAMPLE_APP );
    // An entry named with ../ would resolve outside the patch folder, so the install must fail and
    // must leave no file behind.
    call( APP, "installPatch", map( "url", serve( zip( "../../evil.js", "evil()" ) ) ) );
    String error = ( String )awaitEvent( APP, "patchInstall" ).get( "error" );
    assertTrue( error, error.startsWith( "Zip entry is outside of the target directory" ) );
    assertFalse( new File( activity.getFilesDir(), ".tabris/app-patch/1/evil.js" ).exists() );
  }

  @Test
  public void installPatchWithoutUrlFails() {
    start( EXAMPLE_APP );
    try {
      // The message is the missing-key text from a Checked getter in Properties, and it is thrown
      // at once instead of arriving as a patchInstall event.
      call( APP, "installPatch", map() );
      fail();
    } catch( IllegalArgumentException expected ) {
      assertEquals( "The property 'url' is missing.", expected.getMessage() );
    }
  }

  @Test
  public void pauseAndResumeReachTheScript() {
    start( EXAMPLE_APP );
    listen( APP, "pause", true );
    controller.pause();
    controller.resume();
    assertEquals( 1, events( APP, "pause" ).size() );
    assertEquals( 1, events( APP, "resume" ).size() );
  }

  @Test
  public void backStaysOnlyWhenTheScriptAnswersTrue() {
    start( EXAMPLE_APP );
    listen( APP, "backnavigation", true );
    // notifyAnswer sets what the script answers to the event: true keeps the activity, false lets
    // it finish, and both presses still send an event.
    notifyAnswer = true;
    activity.onBackPressed();
    assertFalse( activity.isFinishing() );
    notifyAnswer = false;
    activity.onBackPressed();
    assertEquals( 2, events( APP, "backnavigation" ).size() );
    assertTrue( activity.isFinishing() );
  }

  private String serve( final byte[] body ) throws IOException {
    // Port 0 lets the system pick a free port, and the returned URL uses the port that was
    // actually bound.
    server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
    server.createContext( "/p.zip", new HttpHandler() {
      @Override
      public void handle( HttpExchange exchange ) throws IOException {
        if( body == null ) {
          // A length of -1 sends the headers with no body, which the app reports as the 404 error.
          exchange.sendResponseHeaders( 404, -1 );
        } else {
          exchange.sendResponseHeaders( 200, body.length );
          exchange.getResponseBody().write( body );
        }
        exchange.close();
      }
    } );
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/p.zip";
  }

  /**
   * Takes name and text pairs: zip("a.js", "x()") writes one entry a.js holding x(). An odd count
   * fails with an index error on the last name.
   */
  private static byte[] zip( String... namesAndTexts ) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ZipOutputStream zip = new ZipOutputStream( bytes );
    for( int i = 0; i < namesAndTexts.length; i += 2 ) {
      zip.putNextEntry( new ZipEntry( namesAndTexts[ i ] ) );
      zip.write( namesAndTexts[ i + 1 ].getBytes( "UTF-8" ) );
    }
    zip.close();
    return bytes.toByteArray();
  }
}
