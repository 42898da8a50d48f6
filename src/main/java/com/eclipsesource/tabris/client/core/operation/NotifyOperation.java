/*
 * Carries an event from the client to the script: the id of the object it concerns, the event type
 * and the event's properties. RemoteObject builds one for each notify call.
 */
package com.eclipsesource.tabris.client.core.operation;

import com.eclipsesource.tabris.client.core.model.Properties;

public class NotifyOperation {

  private final String target;
  private final String eventType;
  private final Properties properties;

  public NotifyOperation( String target, String eventType, Properties properties ) {
    this.target = target;
    this.eventType = eventType;
    this.properties = properties;
  }

  public String getTarget() {
    return target;
  }

  public String getEventType() {
    return eventType;
  }

  public Properties getProperties() {
    return properties;
  }
}
