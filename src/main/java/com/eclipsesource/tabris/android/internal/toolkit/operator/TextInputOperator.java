/*
 * Handles the script's operations on text input widgets. Create builds a single-line EditText and
 * passes it to initiateNewView, and properties go through one shared TextInputPropertyHandler.
 * Listen and destroy manage one ModifyListener per widget. That listener is held in two places: it
 * is attached to the EditText and registered in the toolkit's ListenerRegistry under the target
 * id. This lets removeModifyListener find it in the registry and detach it from the view.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import android.widget.EditText;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.property.TextInputPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.view.ModifyListener;
import com.eclipsesource.tabris.client.core.ListenerRegistry;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.ListenOperation;

/**
 * Operator for text inputs; each one is an EditText, single-line until another type is set.
 * Listening to "modify" adds a ModifyListener that is also kept in the ListenerRegistry under the
 * widget's id.
 */
public class TextInputOperator extends AbstractWidgetOperator {

  public static final String TYPE = "tabris.widgets.TextInput";
  private static final String EVENT_MODIFY = "modify";
  /**
   * One handler serves every text input, because getPropertyHandler ignores the object it is
   * given.
   */
  private final IPropertyHandler propertyHandler;

  public TextInputOperator( TabrisActivity activity ) {
    super( activity );
    propertyHandler = new TextInputPropertyHandler<>( activity );
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  protected IPropertyHandler getPropertyHandler( Object object ) {
    return propertyHandler;
  }

  @Override
  public void create( CreateOperation operation ) {
    EditText editText = new EditText( getActivity() );
    // Single-line is the starting state; a later type property applied by the handler can change
    // it.
    editText.setSingleLine( true );
    initiateNewView( operation, editText );
  }

  @Override
  public void listen( ListenOperation operation ) {
    // The base listen runs first for every event; only "modify" gets extra handling here.
    super.listen( operation );
    if( EVENT_MODIFY.equals( operation.getEvent() ) ) {
      String id = operation.getTarget();
      EditText editText = findObjectById( id, EditText.class );
      // A second listen adds no second listener.
      removeModifyListener( id, editText );
      // When the operation turns listening off, the removal above is its whole effect.
      if( operation.isListen() ) {
        ModifyListener modifyListener = new ModifyListener( getActivity(), editText );
        editText.addTextChangedListener( modifyListener );
        getWidgetToolkit().getListenerRegistry().registerListener( id, modifyListener );
      }
    }
  }

  /**
   * Looks up the first ModifyListener registered under the id. If there is one, it is detached
   * from the view and dropped from the registry; otherwise nothing happens.
   */
  private void removeModifyListener( String id, EditText editText ) {
    ListenerRegistry listenerRegistry = getWidgetToolkit().getListenerRegistry();
    ModifyListener modifyListener = listenerRegistry.findListener( id, ModifyListener.class );
    if( modifyListener != null ) {
      editText.removeTextChangedListener( modifyListener );
      listenerRegistry.unregisterListener( id, modifyListener );
    }
  }

  @Override
  public void destroy( DestroyOperation operation ) {
    // Detaches and unregisters the listener before the base destroy runs, so the registry keeps no
    // listener for the destroyed widget.
    removeModifyListener( operation.getTarget(),
                          findObjectById( operation.getTarget(), EditText.class ) );
    super.destroy( operation );
  }
}
