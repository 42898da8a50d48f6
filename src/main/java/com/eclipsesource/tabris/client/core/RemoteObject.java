/*
 * Sends events for one object id to the script. Each notify overload turns its arguments into a
 * Properties, wraps it in a NotifyOperation for the id and returns whatever the sender's
 * sendNotify answers. The id and sender are checked for null once, in the constructor, so the
 * notify methods can use them without checks.
 */
package com.eclipsesource.tabris.client.core;

import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.NotifyOperation;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.HashMap;
import java.util.Map;

/**
 * The script's side of a registered object: events sent here reach the script under the object's
 * id.
 */
public class RemoteObject {

  private final String id;
  private final IMessageSender messageSender;

  public RemoteObject( String id, IMessageSender messageSender ) {
    this.id = ParamCheck.notNull( id, "id" );
    this.messageSender = ParamCheck.notNull( messageSender, IMessageSender.class );
  }

  public String getId() {
    return id;
  }

  public boolean notify( String event ) {
    return notify( event, new HashMap<String, Object>() );
  }

  public boolean notify( String event, String key, Object value ) {
    // A single pair is sent as a one-entry map, even when key or value is null.
    Map<String, Object> properties = new HashMap<>();
    properties.put( key, value );
    return notify( event, properties );
  }

  public boolean notify( String event, Map<String, Object> properties ) {
    Properties eventProperties = new Properties();
    // A null map sends the event with empty properties instead of failing.
    if( properties != null ) {
      for( Map.Entry<String, Object> property : properties.entrySet() ) {
        eventProperties.add( property.getKey(), property.getValue() );
      }
    }
    return messageSender.sendNotify( new NotifyOperation( id, event, eventProperties ) );
  }
}
