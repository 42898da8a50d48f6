/*
 * Holds the target id, the event name and whether to start listening (true) or stop (false);
 * validateListenOperation requires target and event.
 */
package com.eclipsesource.tabris.client.core.operation;

public class ListenOperation {

  private final String target;
  private final String event;
  private final boolean listen;

  public ListenOperation( String target, String event, boolean listen ) {
    this.target = target;
    this.event = event;
    this.listen = listen;
  }

  public String getTarget() {
    return target;
  }

  public String getEvent() {
    return event;
  }

  public boolean isListen() {
    return listen;
  }
}
