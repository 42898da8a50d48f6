/*
 * Backs "tabris.HttpRequest" objects with native HttpRequest instances, one per target id. Create
 * builds each instance from the builder of a newly created OkHttp client, the absolute-URI builder
 * and the activity's user agent, then registers it. A send call reads method, body, url, headers
 * and timeout from the call properties, applies them in that order and sends the request. An abort
 * cancels the request and reports "aborted", and destroy cancels it and unregisters it. Exceptions
 * during send are reported as an "error" state change instead of being thrown.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import com.eclipsesource.tabris.android.HttpUtil;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.OkHttpClientFactory;
import com.eclipsesource.tabris.android.internal.toolkit.IAbsoluteUriBuilder;
import com.eclipsesource.tabris.android.internal.toolkit.view.HttpRequest;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;
import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;
import com.eclipsesource.v8.utils.typedarrays.TypedArray;

import java.net.MalformedURLException;

import okhttp3.OkHttpClient;

public class HttpRequestOperator extends AbstractAndroidOperator {

  public static final String TYPE = "tabris.HttpRequest";
  private static final String METHOD_SEND = "send";
  private static final String METHOD_ABORT = "abort";
  /**
   * Handed to every HttpRequest this operator creates. The constructor rejects null through
   * ParamCheck.
   */
  private final IAbsoluteUriBuilder uriBuilder;

  public HttpRequestOperator( TabrisActivity activity, IAbsoluteUriBuilder uriBuilder ) {
    super( activity );
    this.uriBuilder = ParamCheck.notNull( uriBuilder, IAbsoluteUriBuilder.class );
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create( CreateOperation operation ) {
    ValidationUtil.validateCreateOperation( operation );
    OkHttpClient client = OkHttpClientFactory.create( getActivity() );
    // The request receives a builder derived from the factory's client, not the client itself.
    HttpRequest httpRequest = new HttpRequest( client.newBuilder(), uriBuilder, getActivity() );
    httpRequest.setUserAgent( HttpUtil.getUserAgent( getActivity() ) );
    getObjectRegistry().register( operation.getTarget(), httpRequest, operation.getType() );
  }

  @Override
  public Object call( CallOperation operation ) {
    ValidationUtil.validateCallOperation( operation );
    // Methods other than send and abort are ignored, and the call returns null.
    switch( operation.getMethod() ) {
      case METHOD_SEND:
        sendRequest( operation );
        break;
      case METHOD_ABORT:
        cancelRequest( operation );
        break;
    }
    return null;
  }

  private void sendRequest( CallOperation operation ) {
    Properties properties = operation.getProperties();
    HttpRequest httpRequest = findObjectById( operation.getTarget(), HttpRequest.class );
    // Any exception while configuring or sending, such as a MalformedURLException from setUrl, is
    // caught here. It is turned into an "error" state notification, so nothing propagates to the
    // caller.
    try {
      setMethodAndData( httpRequest, properties );
      setUrl( properties, httpRequest );
      setHeaders( properties, httpRequest );
      setTimeout( properties, httpRequest );
      httpRequest.send();
    } catch( Exception e ) {
      httpRequest.notifyStateChange( "error" );
    }
  }

  private void setMethodAndData( HttpRequest httpRequest, Properties properties ) {
    String method = properties.getStringChecked( "method" );
    Object data = properties.get( "data" );
    // A string body is passed as text, and ArrayBuffer and TypedArray bodies as their byte
    // buffers. With no data, or data of any other type, only the method is set and no body is
    // attached.
    if( data instanceof String ) {
      httpRequest.setMethodAndData( method, ( String )data );
    } else if( data instanceof ArrayBuffer ) {
      httpRequest.setMethodAndData( method, ( ( ArrayBuffer )data ).getByteBuffer() );
    } else if( data instanceof TypedArray ) {
      httpRequest.setMethodAndData( method, ( ( TypedArray )data ).getByteBuffer() );
    } else {
      httpRequest.setMethod( method );
    }
  }

  private void setUrl( Properties properties, HttpRequest httpRequest ) throws MalformedURLException {
    String url = properties.getStringChecked( "url" );
    httpRequest.setUrl( url );
  }

  private void setHeaders( Properties properties, HttpRequest httpRequest ) {
    Properties headers = properties.getProperties( "headers" );
    // Headers are optional; when present, all entries are handed to the request together.
    if( headers != null ) {
      httpRequest.setHeaders( headers.getAll() );
    }
  }

  private void setTimeout( Properties properties, HttpRequest httpRequest ) {
    Integer timeout = properties.getInteger( "timeout" );
    // Timeout is optional; without it the request keeps whatever connection timeout it already
    // had.
    if( timeout != null ) {
      httpRequest.setConnectionTimeout( timeout );
    }
  }

  private void cancelRequest( CallOperation operation ) {
    HttpRequest httpRequest = findObjectById( operation.getTarget(), HttpRequest.class );
    // The request is cancelled first, then the "aborted" state is reported to the script.
    httpRequest.cancel();
    httpRequest.notifyStateChange( "aborted" );
  }

  @Override
  public void destroy( DestroyOperation operation ) {
    HttpRequest httpRequest = findObjectById( operation.getTarget(), HttpRequest.class );
    // The request is cancelled before its id is unregistered, so a running request does not
    // continue after the id is gone.
    httpRequest.cancel();
    getObjectRegistry().unregister( operation.getTarget() );
  }
}
