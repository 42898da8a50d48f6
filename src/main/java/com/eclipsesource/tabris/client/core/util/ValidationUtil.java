/*
 * Each validate method throws IllegalArgumentException through ParamCheck on the first null it
 * meets. It checks the operation itself before its fields, so a null operation is named by its
 * class, as in "CreateOperation must not be null". Only the create and set checks require
 * properties.
 */
package com.eclipsesource.tabris.client.core.util;

import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.ListenOperation;
import com.eclipsesource.tabris.client.core.operation.SetOperation;

/**
 * Fails on an operation that lacks what every operator needs: its target and, per kind, its type,
 * method or properties.
 */
public class ValidationUtil {

  public static void validateCreateOperation( CreateOperation operation ) {
    ParamCheck.notNull( operation, CreateOperation.class );
    ParamCheck.notNull( operation.getTarget(), "target" );
    ParamCheck.notNull( operation.getType(), "type" );
    ParamCheck.notNull( operation.getProperties(), "properties" );
  }

  public static void validateSetOperation( SetOperation operation ) {
    ParamCheck.notNull( operation, SetOperation.class );
    ParamCheck.notNull( operation.getTarget(), "target" );
    ParamCheck.notNull( operation.getProperties(), "properties" );
  }

  /**
   * Properties are not checked here, so a call may go on with null properties.
   */
  public static void validateCallOperation( CallOperation operation ) {
    ParamCheck.notNull( operation, CallOperation.class );
    ParamCheck.notNull( operation.getTarget(), "target" );
    ParamCheck.notNull( operation.getMethod(), "method" );
  }

  /**
   * The listen flag is a primitive boolean, so there is nothing to check for null.
   */
  public static void validateListenOperation( ListenOperation operation ) {
    ParamCheck.notNull( operation, ListenOperation.class );
    ParamCheck.notNull( operation.getTarget(), "target" );
    ParamCheck.notNull( operation.getEvent(), "event" );
  }

  public static void validateDestroyOperation( DestroyOperation operation ) {
    ParamCheck.notNull( operation, DestroyOperation.class );
    ParamCheck.notNull( operation.getTarget(), "target" );
  }

  private ValidationUtil() {
  }
}
