package com.eclipsesource.tabris.client.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StringUtil {

  /**
   * Reads the stream to its end as UTF-8 and closes it.
   */
  public static String toString( InputStream inputStream ) throws IOException {
    try {
      ByteArrayOutputStream result = new ByteArrayOutputStream();
      byte[] buffer = new byte[ 8192 ];
      int read;
      while( ( read = inputStream.read( buffer ) ) != -1 ) {
        result.write( buffer, 0, read );
      }
      return new String( result.toByteArray(), StandardCharsets.UTF_8 );
    } finally {
      inputStream.close();
    }
  }

  public static boolean hasContent( String string ) {
    return string != null && string.trim().length() > 0;
  }

  private StringUtil() {
  }
}
