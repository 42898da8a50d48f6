/*
 * Two static string helpers: one reads a whole stream as UTF-8 text through Guava, and the other
 * tells whether a string has any character that trim keeps.
 */
package com.eclipsesource.tabris.client.core.util;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringUtil {

  /**
   * Reads the stream to its end as UTF-8 and closes it.
   */
  public static String toString( InputStream inputStream ) throws IOException {
    try {
      return CharStreams.toString( new InputStreamReader( inputStream, Charsets.UTF_8 ) );
    } finally {
      // Closing in finally releases the stream even when reading or decoding throws.
      inputStream.close();
    }
  }

  public static boolean hasContent( String string ) {
    return string != null && string.trim().length() > 0;
  }

  private StringUtil() {
  }
}
