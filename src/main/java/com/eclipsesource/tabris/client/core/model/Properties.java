/*
 * Values live in a LinkedHashMap, so getAll and toString keep the order of insertion, and a
 * repeated key keeps its first position but holds the newest value. Each typed getter passes the
 * raw value through convert. convert narrows any Number to int only when Integer is asked for, and
 * otherwise just checks the type and casts; null passes through as null.
 */
package com.eclipsesource.tabris.client.core.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The properties of an operation, in the order that the script gave them. Numbers come from a
 * script as Integer or Double; the getters convert them. A getter fails on a value of the wrong
 * type, and a "Checked" getter also on a missing key.
 */
public class Properties {

  private final Map<String, Object> properties = new LinkedHashMap<>();

  public void add( String key, Object value ) {
    properties.put( key, value );
  }

  public Map<String, Object> getAll() {
    // Returns the live map, so changes made through it change these properties.
    return properties;
  }

  public Object get( String key ) {
    return properties.get( key );
  }

  public boolean hasProperty( String key ) {
    return properties.containsKey( key );
  }

  public String getString( String key ) {
    return convert( key, properties.get( key ), String.class );
  }

  public String getStringChecked( String key ) {
    return convert( key, getChecked( key ), String.class );
  }

  public Integer getInteger( String key ) {
    return convert( key, properties.get( key ), Integer.class );
  }

  public Integer getIntegerChecked( String key ) {
    return convert( key, getChecked( key ), Integer.class );
  }

  public Boolean getBoolean( String key ) {
    return convert( key, properties.get( key ), Boolean.class );
  }

  /**
   * Returns false for a missing boolean.
   */
  public Boolean getBooleanSafe( String key ) {
    // Also false for a stored false; only a stored true gives true, and a value that is not a
    // Boolean still fails in getBoolean.
    return Boolean.TRUE.equals( getBoolean( key ) );
  }

  public Properties getProperties( String key ) {
    return convert( key, properties.get( key ), Properties.class );
  }

  public <T> List<T> getList( String key, Class<T> type ) {
    List<?> list = convert( key, properties.get( key ), List.class );
    List<T> result = null;
    if( list != null ) {
      // Each element is converted on its own, so a list of mixed Integer and Double comes back all
      // Integer when type is Integer; a missing list stays null.
      result = new ArrayList<>( list.size() );
      for( Object element : list ) {
        result.add( convert( key, element, type ) );
      }
    }
    return result;
  }

  private Object getChecked( String key ) {
    Object value = properties.get( key );
    // A key stored with a null value counts as missing here, although hasProperty reports it as
    // present.
    if( value == null ) {
      throw new IllegalArgumentException( "The property '" + key + "' is missing." );
    }
    return value;
  }

  private static <T> T convert( String key, Object value, Class<T> type ) {
    Object result = value;
    if( value instanceof Number && type == Integer.class ) {
      // intValue drops the fraction, so a Double of 16.0 or 16.7 both become 16; no range check is
      // made.
      result = ( ( Number )value ).intValue();
    }
    if( result != null && !type.isInstance( result ) ) {
      throw new IllegalArgumentException( "The property '" + key + "' is not of type "
                                          + type.getSimpleName() + ": " + value );
    }
    return type.cast( result );
  }

  @Override
  public String toString() {
    return properties.toString();
  }
}
