/*
 * Maps each object id to a list of listener objects, and the list is created on the first register
 * for that id. Neither the map nor the lists are synchronized.
 */
package com.eclipsesource.tabris.client.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the native listeners that were added for the script's listen operations, by object id.
 */
public class ListenerRegistry {

  private final Map<String, List<Object>> listeners = new HashMap<>();

  public void registerListener( String id, Object listener ) {
    List<Object> list = listeners.get( id );
    if( list == null ) {
      list = new ArrayList<>();
      listeners.put( id, list );
    }
    // The same listener can be added twice, and it then appears twice in the list.
    list.add( listener );
  }

  public void unregisterListener( String id, Object listener ) {
    List<Object> list = listeners.get( id );
    if( list != null ) {
      // List.remove drops only the first equal entry, and a list left empty stays in the map.
      list.remove( listener );
    }
  }

  /**
   * Returns the first listener under the id that is an instance of the type, in registration
   * order. It returns null for an unknown id or when no listener matches.
   */
  public <T> T findListener( String id, Class<T> type ) {
    List<Object> list = listeners.get( id );
    if( list != null ) {
      for( Object listener : list ) {
        if( type.isInstance( listener ) ) {
          return type.cast( listener );
        }
      }
    }
    return null;
  }
}
