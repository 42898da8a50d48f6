/*
 * Returns byteLength random bytes from a SecureRandom held per instance, wrapped in a V8
 * ArrayBuffer; a negative length throws when the array is allocated.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;

import java.security.SecureRandom;

public class Crypto {

  private final SecureRandom random = new SecureRandom();

  public ArrayBuffer getRandomValues( int byteLength ) {
    byte[] bytes = new byte[ byteLength ];
    random.nextBytes( bytes );
    return new ArrayBuffer( bytes );
  }
}
