/*
 * The six operation kinds as calls on a given operator, with supports deciding whether a delegate
 * takes that operator; TabrisActivity builds its dispatcher with a list of them.
 */
package com.eclipsesource.tabris.android.internal;

import com.eclipsesource.tabris.client.core.IOperator;
import com.eclipsesource.tabris.client.core.model.Properties;

public interface IOperationDelegate<T extends IOperator> {

  boolean supports( IOperator operator );

  void create( T operator, String id, String type, Properties properties );

  void set( T operator, String id, Properties properties );

  Object get( T operator, String id, String property );

  void listen( T operator, String id, String event, boolean listen );

  Object call( T operator, String id, String method, Properties properties );

  void destroy( T operator, String id );
}
