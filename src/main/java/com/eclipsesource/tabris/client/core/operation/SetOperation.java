/*
 * Holds the target id and the properties to apply to it; validateSetOperation requires both to be
 * non-null.
 */
package com.eclipsesource.tabris.client.core.operation;

import com.eclipsesource.tabris.client.core.model.Properties;

public class SetOperation {

  private final String target;
  private final Properties properties;

  public SetOperation( String target, Properties properties ) {
    this.target = target;
    this.properties = properties;
  }

  public String getTarget() {
    return target;
  }

  public Properties getProperties() {
    return properties;
  }
}
