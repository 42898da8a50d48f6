/*
 * Reads and writes one object's properties: set applies a batch, and get returns one property by
 * name.
 */
package com.eclipsesource.tabris.android.internal.toolkit.property;

import com.eclipsesource.tabris.client.core.model.Properties;

public interface IPropertyHandler<T> {

  void set( T object, Properties properties );

  Object get( T object, String property );
}
