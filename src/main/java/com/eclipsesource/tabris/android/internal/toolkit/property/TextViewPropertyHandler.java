/*
 * Extends the view property handling to TextView subclasses. Set first applies the base view
 * properties, then text and then selection, each only when present. Get answers text and selection
 * itself and passes every other name to the base handler.
 */
package com.eclipsesource.tabris.android.internal.toolkit.property;

import android.widget.TextView;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.model.Properties;

/**
 * Adds "text" and "selection" ([start, end]) to the view properties.
 */
public class TextViewPropertyHandler<T extends TextView> extends ViewPropertyHandler<T> {

  public TextViewPropertyHandler( TabrisActivity activity ) {
    super( activity );
  }

  @Override
  public void set( T textView, Properties properties ) {
    super.set( textView, properties );
    if( properties.hasProperty( "text" ) ) {
      setText( textView, properties );
    }
    if( properties.hasProperty( "selection" ) ) {
      setSelection( textView, properties );
    }
  }

  protected void setText( T textView, Properties properties ) {
    textView.setText( properties.getString( "text" ) );
  }

  /**
   * Has no effect in this class; a subclass can override it to apply the selection.
   */
  protected void setSelection( T textView, Properties properties ) {
  }

  @Override
  public Object get( T textView, String property ) {
    Object result;
    switch( property ) {
      case "text":
        // Converted to a String rather than returning the view's CharSequence.
        result = textView.getText().toString();
        break;
      case "selection":
        result = getSelection( textView );
        break;
      default:
        result = super.get( textView, property );
        break;
    }
    return result;
  }

  /**
   * Returns null in this class; like setSelection, it is a hook for subclasses.
   */
  protected Object getSelection( T textView ) {
    return null;
  }
}
