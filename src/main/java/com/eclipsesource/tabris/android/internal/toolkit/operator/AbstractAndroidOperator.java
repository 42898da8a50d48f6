/*
 * Subclasses reach the activity, toolkit and object registry through the protected getters and
 * look objects up with findObjectById. Create and listen only validate, so a subclass that makes
 * objects must register them itself. Set and get act only where getPropertyHandler is overridden;
 * otherwise set does nothing and get answers null. Destroy removes only the registry entry.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.WidgetToolkit;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.client.core.IOperator;
import com.eclipsesource.tabris.client.core.ObjectRegistry;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.ListenOperation;
import com.eclipsesource.tabris.client.core.operation.SetOperation;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

/**
 * The base of the operators: set and get go through the object's property handler, call answers
 * null and destroy unregisters the object.
 */
public abstract class AbstractAndroidOperator implements IOperator {

  private final TabrisActivity activity;

  public AbstractAndroidOperator( TabrisActivity activity ) {
    this.activity = ParamCheck.notNull( activity, TabrisActivity.class );
  }

  protected TabrisActivity getActivity() {
    return activity;
  }

  protected WidgetToolkit getWidgetToolkit() {
    return activity.getWidgetToolkit();
  }

  protected ObjectRegistry getObjectRegistry() {
    return getWidgetToolkit().getObjectRegistry();
  }

  /**
   * The lookup is done as Object first so that the two failures can be told apart. For example, id
   * "w1" holding a TextView and asked for as a ViewGroup gives "The object with id 'w1' is a
   * TextView, not a ViewGroup."
   */
  protected <T> T findObjectById( String id, Class<T> type ) {
    Object object = getObjectRegistry().getObject( id, Object.class );
    if( object == null ) {
      throw new IllegalStateException( "No object with id '" + id + "' is registered." );
    }
    if( !type.isInstance( object ) ) {
      throw new IllegalStateException( "The object with id '" + id + "' is a "
                                       + object.getClass().getSimpleName() + ", not a "
                                       + type.getSimpleName() + "." );
    }
    return type.cast( object );
  }

  /**
   * The handler for the object's properties; none by default.
   */
  protected IPropertyHandler getPropertyHandler( Object object ) {
    return null;
  }

  @Override
  public void create( CreateOperation operation ) {
    ValidationUtil.validateCreateOperation( operation );
  }

  @Override
  @SuppressWarnings( "unchecked" )
  public void set( SetOperation operation ) {
    ValidationUtil.validateSetOperation( operation );
    // The target must exist even when no handler is set, so a set on an unknown id throws.
    Object object = findObjectById( operation.getTarget(), Object.class );
    IPropertyHandler propertyHandler = getPropertyHandler( object );
    if( propertyHandler != null ) {
      propertyHandler.set( object, operation.getProperties() );
    }
  }

  @Override
  @SuppressWarnings( "unchecked" )
  public Object get( String target, String property ) {
    // An unknown target throws before the handler is asked.
    Object object = findObjectById( target, Object.class );
    IPropertyHandler propertyHandler = getPropertyHandler( object );
    return propertyHandler == null ? null : propertyHandler.get( object, property );
  }

  @Override
  public void listen( ListenOperation operation ) {
    ValidationUtil.validateListenOperation( operation );
  }

  @Override
  public Object call( CallOperation operation ) {
    // Operators without methods answer null; subclasses override this to act.
    return null;
  }

  @Override
  public void destroy( DestroyOperation operation ) {
    ValidationUtil.validateDestroyOperation( operation );
    // Any native object is left to the subclass, as AbstractWidgetOperator takes its view out of
    // the parent before calling this.
    getObjectRegistry().unregister( operation.getTarget() );
  }
}
