/*
 * Keeps one operator per type string taken from its getType; get returns that operator or null,
 * and a later register for the same type replaces the earlier one.
 */
package com.eclipsesource.tabris.client.core;

import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.HashMap;
import java.util.Map;

public class OperatorRegistry {

  private final Map<String, IOperator> operators = new HashMap<>();

  public void register( IOperator operator ) {
    ParamCheck.notNull( operator, IOperator.class );
    operators.put( operator.getType(), operator );
  }

  public IOperator get( String type ) {
    return operators.get( type );
  }
}
