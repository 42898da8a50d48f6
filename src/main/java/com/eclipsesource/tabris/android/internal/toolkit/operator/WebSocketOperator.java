/*
 * Turns WebSocket messages into live connections, and every socket shares one lazily built OkHttp
 * client. Create reads the url and the optional protocol list, connects at once, and applies
 * properties such as binaryType through the handler. It then registers the socket under the
 * operation target. Calls dispatch send, with binary or text data, and close, with a code and a
 * reason; other method names are ignored, and every call returns null.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import android.support.annotation.NonNull;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.OkHttpClientFactory;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.property.WebSocketPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.view.WebSocket;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;
import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;
import com.eclipsesource.v8.utils.typedarrays.TypedArray;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class WebSocketOperator extends AbstractAndroidOperator {

  public static final String TYPE = "tabris.WebSocket";
  private static final String METHOD_SEND = "send";
  private static final String METHOD_CLOSE = "close";
  /**
   * Returned by getPropertyHandler for any object, and also used directly in create.
   */
  private WebSocketPropertyHandler propertyHandler;
  /**
   * Built on first use by getOkHttpClient and reused for every socket this operator creates.
   */
  private OkHttpClient okHttpClient;

  public WebSocketOperator( TabrisActivity activity ) {
    super( activity );
    this.propertyHandler = new WebSocketPropertyHandler();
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
    ValidationUtil.validateCreateOperation( operation );
    String url = operation.getProperties().getStringChecked( "url" );
    List<String> protocols = operation.getProperties().getList( "protocol", String.class );
    WebSocket webSocket = new WebSocket( getActivity(), getOkHttpClient() );
    // Connecting starts before the binary type is set and before the socket is registered under
    // its id.
    webSocket.connect( url, protocols );
    propertyHandler.set( webSocket, operation.getProperties() );
    getObjectRegistry().register( operation.getTarget(), webSocket, operation.getType() );
  }

  /**
   * Synchronized so that two concurrent first calls cannot build two separate clients.
   */
  private synchronized OkHttpClient getOkHttpClient() {
    if( okHttpClient == null ) {
      // Derived from the factory's client through newBuilder, so only the read timeout differs; in
      // OkHttp zero means no limit, so a socket that waits a long time for messages is not cut
      // off.
      OkHttpClient.Builder builder = OkHttpClientFactory.create( getActivity() ).newBuilder();
      // disable read timeout
      builder.readTimeout( 0, TimeUnit.MILLISECONDS );
      okHttpClient = builder.build();
    }
    return okHttpClient;
  }

  @Override
  public Object call( CallOperation operation ) {
    ValidationUtil.validateCallOperation( operation );
    WebSocket webSocket = findObjectById( operation.getTarget(), WebSocket.class );
    switch( operation.getMethod() ) {
      case METHOD_SEND:
        send( webSocket, operation );
        break;
      case METHOD_CLOSE:
        close( webSocket, operation );
        break;
      default:
        break;
    }
    return null;
  }

  private void send( WebSocket webSocket, CallOperation operation ) {
    Object data = operation.getProperties().get( "data" );
    // ArrayBuffer is checked before TypedArray and String; data of any other type, including null,
    // sends nothing.
    if( data instanceof ArrayBuffer ) {
      webSocket.send( ( (ArrayBuffer)data ).getByteBuffer() );
    } else if( data instanceof TypedArray ) {
      webSocket.send( ( (TypedArray)data ).getByteBuffer() );
    } else if( data instanceof String ) {
      webSocket.send( (String)data );
    }
  }

  private void close( WebSocket webSocket, CallOperation operation ) {
    webSocket.close( getCode( operation ), getReason( operation ) );
  }

  @NonNull
  private String getReason( CallOperation operation ) {
    return operation.getProperties().getString( "reason" );
  }

  @NonNull
  private Integer getCode( CallOperation operation ) {
    // A missing code becomes 0; for example, a close call with only a reason ends up as
    // webSocket.close(0, reason).
    Integer codeProperty = operation.getProperties().getInteger( "code" );
    int code = 0;
    if( codeProperty != null ) {
      code = codeProperty;
    }
    return code;
  }
}
