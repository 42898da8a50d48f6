/*
 * All objects of one operator share a single ViewPropertyHandler, made in the constructor.
 * Subclasses call initiateNewView from their create once the view is built.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import android.view.View;
import android.view.ViewGroup;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.property.ViewPropertyHandler;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

/**
 * The base of the operators whose objects are views: a new view is registered, gets the create's
 * properties and joins the view group that "parent" names; destroy takes it out again.
 */
public abstract class AbstractWidgetOperator extends AbstractAndroidOperator {

  private final IPropertyHandler viewPropertyHandler;

  public AbstractWidgetOperator( TabrisActivity activity ) {
    super( activity );
    viewPropertyHandler = new ViewPropertyHandler<>( activity );
  }

  @Override
  protected IPropertyHandler getPropertyHandler( Object object ) {
    return viewPropertyHandler;
  }

  @SuppressWarnings( "unchecked" )
  protected void initiateNewView( CreateOperation operation, View view ) {
    ValidationUtil.validateCreateOperation( operation );
    // The view is registered before its properties are set and before it joins its parent, so a
    // failure in either step leaves it registered.
    getObjectRegistry().register( operation.getTarget(), view, operation.getType() );
    getPropertyHandler( view ).set( view, operation.getProperties() );
    String parentId = operation.getProperties().getString( "parent" );
    // Without "parent" the view stays detached.
    if( parentId != null ) {
      // The parent must already be registered and must be a ViewGroup, or findObjectById throws.
      findObjectById( parentId, ViewGroup.class ).addView( view );
    }
  }

  @Override
  public void destroy( DestroyOperation operation ) {
    ValidationUtil.validateDestroyOperation( operation );
    View view = findObjectById( operation.getTarget(), View.class );
    // A view with no parent, or whose parent is not a ViewGroup, is only unregistered.
    if( view.getParent() instanceof ViewGroup ) {
      ( ( ViewGroup )view.getParent() ).removeView( view );
    }
    super.destroy( operation );
  }
}
