/*
 * Holds only the id of the object to destroy; nothing is checked here.
 */
package com.eclipsesource.tabris.client.core.operation;

public class DestroyOperation {

  private final String target;

  public DestroyOperation( String target ) {
    this.target = target;
  }

  public String getTarget() {
    return target;
  }
}
