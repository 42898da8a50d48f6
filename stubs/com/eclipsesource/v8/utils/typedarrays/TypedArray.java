/*
 * Stand-in for the engine binding's typed array: a view on the bytes of an ArrayBuffer.
 */
package com.eclipsesource.v8.utils.typedarrays;

import java.nio.ByteBuffer;

public class TypedArray {

  private final ByteBuffer byteBuffer;

  public TypedArray( ArrayBuffer buffer, int offset, int length ) {
    ByteBuffer source = buffer.getByteBuffer().duplicate();
    source.position( offset );
    source.limit( offset + length );
    byteBuffer = source.slice();
  }

  public ByteBuffer getByteBuffer() {
    return byteBuffer;
  }
}
