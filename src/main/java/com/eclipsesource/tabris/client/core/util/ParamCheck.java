/*
 * Throws IllegalArgumentException with "<name> must not be null" on null and otherwise returns the
 * value, so a check can sit inside an assignment.
 */
package com.eclipsesource.tabris.client.core.util;

public class ParamCheck {

  public static <T> T notNull( T value, Class<?> type ) {
    return notNull( value, type.getSimpleName() );
  }

  public static <T> T notNull( T value, String name ) {
    if( value == null ) {
      throw new IllegalArgumentException( name + " must not be null" );
    }
    return value;
  }

  private ParamCheck() {
  }
}
