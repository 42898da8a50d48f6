/*
 * Sets and reads a socket's binary type, the only property this handler supports.
 */
package com.eclipsesource.tabris.android.internal.toolkit.property;

import com.eclipsesource.tabris.android.internal.toolkit.view.WebSocket;
import com.eclipsesource.tabris.client.core.model.Properties;

public class WebSocketPropertyHandler implements IPropertyHandler<WebSocket> {

  @Override
  public void set( WebSocket webSocket, Properties properties ) {
    setBinaryType( webSocket, properties );
  }

  private void setBinaryType( WebSocket webSocket, Properties properties ) {
    String binaryType = properties.getString( "binaryType" );
    if( binaryType != null ) {
      // The name is compared with each BinaryType's getName, and an unknown name leaves the
      // current type unchanged.
      for( WebSocket.BinaryType type : WebSocket.BinaryType.values() ) {
        if( type.getName().equals( binaryType ) ) {
          webSocket.setBinaryType( type );
          break;
        }
      }
    }
  }

  @Override
  public Object get( WebSocket webSocket, String property ) {
    // Any other property reads as null.
    return property.equals( "binaryType" ) ? webSocket.getBinaryType().getName() : null;
  }
}
