/*
 * Stand-in for the engine binding's ArrayBuffer: the bytes that a script's ArrayBuffer holds.
 */
package com.eclipsesource.v8.utils.typedarrays;

import java.nio.ByteBuffer;

public class ArrayBuffer {

  private final ByteBuffer byteBuffer;

  public ArrayBuffer( byte[] data ) {
    byteBuffer = ByteBuffer.wrap( data );
  }

  public ByteBuffer getByteBuffer() {
    return byteBuffer;
  }
}
