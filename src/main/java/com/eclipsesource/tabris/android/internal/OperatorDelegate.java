/*
 * Accepts any operator that is not null and maps each call one to one. Create, set, listen, call
 * and destroy are wrapped in their operation objects, while get passes the target and property as
 * they are. Nothing is validated here, so checks are left to the operator.
 */
package com.eclipsesource.tabris.android.internal;

import com.eclipsesource.tabris.client.core.IOperator;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.ListenOperation;
import com.eclipsesource.tabris.client.core.operation.SetOperation;

/**
 * Turns each of the dispatcher's calls into its operation and hands it to the operator.
 */
public class OperatorDelegate implements IOperationDelegate<IOperator> {

  @Override
  public boolean supports( IOperator operator ) {
    return operator != null;
  }

  @Override
  public void create( IOperator operator, String id, String type, Properties properties ) {
    operator.create( new CreateOperation( id, type, properties ) );
  }

  @Override
  public void set( IOperator operator, String id, Properties properties ) {
    operator.set( new SetOperation( id, properties ) );
  }

  @Override
  public Object get( IOperator operator, String id, String property ) {
    // Get has no operation type, so its two arguments go across directly.
    return operator.get( id, property );
  }

  @Override
  public void listen( IOperator operator, String id, String event, boolean listen ) {
    operator.listen( new ListenOperation( id, event, listen ) );
  }

  @Override
  public Object call( IOperator operator, String id, String method, Properties properties ) {
    // The operator's answer, which may be null as in AbstractAndroidOperator, is passed back
    // unchanged.
    return operator.call( new CallOperation( id, method, properties ) );
  }

  @Override
  public void destroy( IOperator operator, String id ) {
    operator.destroy( new DestroyOperation( id ) );
  }
}
