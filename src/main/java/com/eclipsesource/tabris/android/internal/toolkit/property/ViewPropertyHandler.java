/*
 * Applies and reports the properties that every view has. Set calls setEnabled only when "enabled"
 * is present, and it calls setBackground every time, which then checks for "background" itself.
 * The background list is also stored as a view tag under R.id.background, so get returns that list
 * as it was set.
 */
package com.eclipsesource.tabris.android.internal.toolkit.property;

import android.graphics.Color;
import android.view.View;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.WidgetToolkit;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.List;

/**
 * The properties that every view has: "enabled" and "background" ([red, green, blue, alpha]).
 */
public class ViewPropertyHandler<T extends View> implements IPropertyHandler<T> {

  private final TabrisActivity activity;

  public ViewPropertyHandler( TabrisActivity activity ) {
    // The activity is required, because getWidgetToolkit and subclasses reach the toolkit through
    // it.
    this.activity = ParamCheck.notNull( activity, TabrisActivity.class );
  }

  protected TabrisActivity getActivity() {
    return activity;
  }

  protected WidgetToolkit getWidgetToolkit() {
    return activity.getWidgetToolkit();
  }

  @Override
  public void set( T view, Properties properties ) {
    if( properties.hasProperty( "enabled" ) ) {
      setEnabled( view, properties );
    }
    setBackground( view, properties );
    if( properties.hasProperty( "background" ) ) {
      // Stored after the color has been applied. A null list is stored too, so get then returns
      // null.
      view.setTag( R.id.background, properties.getList( "background", Integer.class ) );
    }
  }

  public void setEnabled( T view, Properties properties ) {
    view.setEnabled( properties.getBoolean( "enabled" ) );
  }

  public void setBackground( T view, Properties properties ) {
    if( properties.hasProperty( "background" ) ) {
      List<Integer> rgba = properties.getList( "background", Integer.class );
      // A null list removes the background drawable rather than setting a transparent color.
      if( rgba == null ) {
        view.setBackground( null );
      } else {
        // Color.argb takes alpha first, so [255, 0, 0, 128] becomes argb(128, 255, 0, 0), a red at
        // about half opacity.
        view.setBackgroundColor( Color.argb( rgba.get( 3 ), rgba.get( 0 ), rgba.get( 1 ), rgba.get( 2 ) ) );
      }
    }
  }

  @Override
  public Object get( T view, String property ) {
    Object result = null;
    switch( property ) {
      case "enabled":
        result = view.isEnabled();
        break;
      case "background":
        // Returns the list stored by set, or null if background was never set.
        result = view.getTag( R.id.background );
        break;
      default:
        // Unknown names yield null.
        break;
    }
    return result;
  }
}
