package com.eclipsesource.tabris.client.core;

import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Holds the objects that operations created, each under its id and with its type.
 */
public class ObjectRegistry {

  private final Map<String, Object> objects = new HashMap<>();
  private final Map<String, String> types = new HashMap<>();
  /**
   * Keyed by identity, so two equal but distinct objects keep separate ids, and a lookup with an
   * equal copy finds nothing.
   */
  private final Map<Object, String> ids = new IdentityHashMap<>();

  public void register( String id, Object object, String type ) {
    ParamCheck.notNull( id, "id" );
    ParamCheck.notNull( object, "object" );
    // Drops the object that held this id before, so getId on the replaced object no longer answers
    // this id.
    unregister( id );
    objects.put( id, object );
    types.put( id, type );
    ids.put( object, id );
  }

  public void unregister( String id ) {
    Object object = objects.remove( id );
    types.remove( id );
    if( object != null ) {
      ids.remove( object );
    }
  }

  /**
   * Returns the object with the id, or null when none is registered or it is not of the class.
   */
  public <T> T getObject( String id, Class<T> type ) {
    Object object = objects.get( id );
    return type.isInstance( object ) ? type.cast( object ) : null;
  }

  public String getObjectType( String id ) {
    return types.get( id );
  }

  public String getId( Object object ) {
    return ids.get( object );
  }
}
