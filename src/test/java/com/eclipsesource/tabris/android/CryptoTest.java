/*
 * Robolectric tests for tabris.Crypto and for the operation dispatch around it. Random bytes come
 * back as an ArrayBuffer, whose backing array bytes() unwraps, and bad calls surface as exceptions
 * thrown from call.
 */
package com.eclipsesource.tabris.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class CryptoTest extends TabrisTestCase {

  @Test
  public void getRandomValuesGivesNewBytesEachCall() {
    start( EXAMPLE_APP );
    create( "c1", "tabris.Crypto", map() );

    byte[] first = bytes( call( "c1", "getRandomValues", map( "byteLength", 16 ) ) );
    // A Double 16.0 must behave like the Integer 16, because scripts may send a number as either.
    byte[] second = bytes( call( "c1", "getRandomValues", map( "byteLength", 16.0 ) ) );

    assertEquals( 16, first.length );
    assertEquals( 16, second.length );
    // Two 16-byte random draws being equal is practically impossible, so equal arrays would mean
    // the same bytes were reused.
    assertFalse( Arrays.equals( first, second ) );
  }

  @Test
  public void getRandomValuesWithoutByteLengthFails() {
    start( EXAMPLE_APP );
    create( "c1", "tabris.Crypto", map() );
    try {
      call( "c1", "getRandomValues", map() );
      fail();
    } catch( IllegalArgumentException expected ) {
      assertTrue( expected.getMessage().contains( "byteLength" ) );
    }
  }

  @Test
  public void callOnUnknownTypeFailsWithDispatcherMessage() {
    start( EXAMPLE_APP );
    try {
      // No object with the id nothing was created, so the type lookup gives null and the message
      // ends in null.
      call( "nothing", "getRandomValues", map() );
      fail();
    } catch( IllegalStateException expected ) {
      assertEquals( "Could not find IOperationDelegate for null", expected.getMessage() );
    }
  }

  @Test
  public void logsIncomingOperationsInDebugMode() {
    start( createIntent( EXAMPLE_APP ).putExtra( TabrisActivity.EXTRA_DEBUG_MODE, true ) );
    create( "c1", "tabris.Crypto", map() );

    // In debug mode each incoming operation is logged under the tag incoming-operation with its
    // kind, type, id and properties.
    assertEquals( "'Create' on 'tabris.Crypto' (c1) with properties {}",
                  ShadowLog.getLogsForTag( "incoming-operation" ).get( 0 ).msg );
  }

  private static byte[] bytes( Object arrayBuffer ) {
    return ( ( ArrayBuffer )arrayBuffer ).getByteBuffer().array();
  }
}
