/*
 * Holds, in final fields, a request to create an object of a type under the target id, with its
 * first properties; validateCreateOperation requires all three.
 */
package com.eclipsesource.tabris.client.core.operation;

import com.eclipsesource.tabris.client.core.model.Properties;

public class CreateOperation {

  private final String target;
  private final String type;
  private final Properties properties;

  public CreateOperation( String target, String type, Properties properties ) {
    this.target = target;
    this.type = type;
    this.properties = properties;
  }

  public String getTarget() {
    return target;
  }

  public String getType() {
    return type;
  }

  public Properties getProperties() {
    return properties;
  }
}
