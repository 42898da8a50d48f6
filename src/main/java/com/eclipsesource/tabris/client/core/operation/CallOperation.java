/*
 * Holds, in final fields, a call from the script: the target id, the method name and its
 * properties. Nothing is checked here; validateCallOperation requires target and method.
 */
package com.eclipsesource.tabris.client.core.operation;

import com.eclipsesource.tabris.client.core.model.Properties;

public class CallOperation {

  private final String target;
  private final String method;
  private final Properties properties;

  public CallOperation( String target, String method, Properties properties ) {
    this.target = target;
    this.method = method;
    this.properties = properties;
  }

  public String getTarget() {
    return target;
  }

  public String getMethod() {
    return method;
  }

  public Properties getProperties() {
    return properties;
  }
}
