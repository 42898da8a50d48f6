package com.eclipsesource.tabris.android;

import org.junit.Test;

/**
 * The start command: launches TabrisActivity under Robolectric for the app at -Dapp (a URI; the
 * example app in the assets by default) and prints what the engine was given.
 */
public class Start extends TabrisTestCase {

  @Test
  public void run() {
    // -Dapp overrides the example app.
    start( System.getProperty( "app", EXAMPLE_APP ) );
    // Prints each script in the order the engine got it.
    for( String script : engine.getScripts() ) {
      System.out.println( "Engine was given:\n" + script );
    }
  }
}
