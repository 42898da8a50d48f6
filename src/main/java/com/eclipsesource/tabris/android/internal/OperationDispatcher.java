/*
 * Routes incoming widget operations to handlers. Each public method resolves an operator, converts
 * raw properties, logs in debug mode and forwards to the first delegate whose supports accepts
 * that operator. create looks the operator up by its type argument. The other operations look it
 * up by id, then by the type the object registry records for that id. Raw maps and lists are
 * converted recursively into Properties and lists before delegates see them.
 */
package com.eclipsesource.tabris.android.internal;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.IOperator;
import com.eclipsesource.tabris.client.core.OperatorRegistry;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OperationDispatcher {

  private final TabrisActivity activity;
  private final List<IOperationDelegate<?>> operationDelegates;

  public OperationDispatcher( TabrisActivity activity, List<IOperationDelegate<? extends IOperator>> operationDelegates ) {
    this.activity = ParamCheck.notNull( activity, TabrisActivity.class );
    // The double cast only changes the generic type, so the field can hold delegates for any
    // operator type.
    this.operationDelegates = ParamCheck.notNull( (List<IOperationDelegate<?>>)( List<? extends IOperationDelegate<?>> )operationDelegates, "operation delegates" );
  }

  public void create( String id, String type, Object propertiesRaw ) {
    IOperator operator = activity.getWidgetToolkit().getOperatorRegistry().get( type );
    Properties properties = getAsProperties( propertiesRaw );
    log( "Create", id, operator, null, properties );
    getOperationDelegate( operator ).create( operator, id, type, properties );
  }

  public void set( String id, Object propertiesRaw ) {
    IOperator operator = getOperator( id );
    Properties properties = getAsProperties( propertiesRaw );
    log( "Set", id, operator, null, properties );
    getOperationDelegate( operator ).set( operator, id, properties );
  }

  public Object get( String id, String property ) {
    IOperator operator = getOperator( id );
    log( "Get", id, operator, "with property '" + property + "'", null );
    return getOperationDelegate( operator ).get( operator, id, property );
  }

  public void listen( String id, String event, boolean listen ) {
    IOperator operator = getOperator( id );
    log( "Listen", id, operator, "with event '" + event + " = " + listen + "'", null );
    getOperationDelegate( operator ).listen( operator, id, event, listen );
  }

  public Object call( String id, String method, Object propertiesRaw ) {
    IOperator operator = getOperator( id );
    Properties properties = getAsProperties( propertiesRaw );
    log( "Call", id, operator, "with method '" + method + "'", properties );
    return getOperationDelegate( operator ).call( operator, id, method, properties );
  }

  public void destroy( String id ) {
    IOperator operator = getOperator( id );
    log( "Destroy", id, operator, null, null );
    getOperationDelegate( operator ).destroy( operator, id );
  }

  private IOperator getOperator( String id ) {
    OperatorRegistry operatorRegistry = activity.getWidgetToolkit().getOperatorRegistry();
    // The operator registry is asked for the id itself first; if that gives nothing, the type
    // stored for the id in the object registry is used. The result may still be null, and log then
    // prints the id alone.
    IOperator operator = operatorRegistry.get( id );
    if( operator == null ) {
      operator = operatorRegistry.get( activity.getWidgetToolkit().getObjectRegistry().getObjectType( id ) );
    }
    return operator;
  }

  private IOperationDelegate getOperationDelegate( IOperator operator ) {
    // Order matters: the first delegate whose supports returns true wins, so more specific
    // delegates must come earlier in the list. If none matches, the operation fails with
    // IllegalStateException.
    for( int i = 0; i < operationDelegates.size(); i++ ) {
      IOperationDelegate handler = operationDelegates.get( i );
      if( handler.supports( operator ) ) {
        return handler;
      }
    }
    throw new IllegalStateException( "Could not find " + IOperationDelegate.class.getSimpleName() + " for " + operator );
  }

  private Properties getAsProperties( Object incomingProperties ) {
    Object value = getValue( incomingProperties );
    // Anything that is not a map after conversion, such as null, a list or a string, yields an
    // empty Properties, so delegates never receive null properties.
    return value instanceof Properties? ( Properties )value: new Properties();
  }

  @SuppressWarnings( "unchecked" )
  private Object getValue( Object value ) {
    // Maps become Properties and lists become new lists, with nested values converted at every
    // depth; other values pass through unchanged. Example: a map {a: [{b: 1}]} becomes Properties
    // whose a holds a list containing Properties with b = 1.
    Object result = value;
    if( result instanceof Map ) {
      result = getAsPropertiesFromMap( ( Map< ?, ? > )result );
    } else if( result instanceof List ) {
      result = getAsListFromList( ( List< ? > )result );
    }
    return result;
  }

  @SuppressWarnings( "unchecked" )
  private Properties getAsPropertiesFromMap( Map< ?, ? > incomingProperties ) {
    Properties result = new Properties();
    for( Map.Entry< ?, ? > property : incomingProperties.entrySet() ) {
      // Keys are cast to String, so a map with a non-string key fails with ClassCastException.
      result.add( ( String )property.getKey(), getValue( property.getValue() ) );
    }
    return result;
  }

  @SuppressWarnings( "unchecked" )
  private List< Object > getAsListFromList( List< ? > incomingListProperties ) {
    List< Object > result = new ArrayList<>( incomingListProperties.size() );
    for( Object incomingProperty : incomingListProperties ) {
      result.add( getValue( incomingProperty ) );
    }
    return result;
  }

  private void log( String opName, String id, IOperator operator, String custom, Properties properties ) {
    // The message is built only in debug mode, so normal operation skips the string building.
    if( activity.isDebugMode() ) {
      StringBuilder builder = new StringBuilder();
      builder.append( "'" ).append( opName ).append( "' on" );
      if( operator == null ) {
        builder.append( " widget with id '" ).append( id ).append( "'" );
      } else {
        // Example: a Set with operator type tabris.Button and id o1 logs 'Set' on 'tabris.Button'
        // (o1) followed by the properties map.
        builder.append(" '").append( operator.getType() ).append( "' (" ).append( id ).append(")");
      }
      if( custom != null ) {
        builder.append( ' ' ).append( custom );
      }
      if( properties != null ) {
        builder.append( " with properties " ).append( properties.getAll() );
      }
      activity.logDebug( "incoming-operation", builder.toString() );
    }
  }

}
