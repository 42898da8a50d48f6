/*
 * Gives the JavaScript side a native random-value source as "tabris.Crypto" objects. A create
 * operation registers a new Crypto under the target id. A later getRandomValues call looks that
 * object up by id and returns its result for the requested length.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.view.Crypto;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

public class CryptoOperator extends AbstractAndroidOperator {

  public static final String TYPE = "tabris.Crypto";
  private static final String METHOD_GET_RANDOM_VALUES = "getRandomValues";

  public CryptoOperator( TabrisActivity activity ) {
    super( activity );
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create( CreateOperation operation ) {
    ValidationUtil.validateCreateOperation( operation );
    // Each create gets its own Crypto instance, keyed by the operation's target id.
    getObjectRegistry().register( operation.getTarget(), new Crypto(), TYPE );
  }

  @Override
  public Object call( CallOperation operation ) {
    Object result;
    // Every other method name is handed to the base operator, so only getRandomValues is handled
    // here.
    if( operation.getMethod().equals( METHOD_GET_RANDOM_VALUES ) ) {
      Crypto crypto = findObjectById( operation.getTarget(), Crypto.class );
      // The length comes from the "byteLength" property; for example, byteLength 16 passes 16 to
      // getRandomValues.
      Integer length = operation.getProperties().getIntegerChecked( "byteLength" );
      result = crypto.getRandomValues( length );
    } else {
      result = super.call( operation );
    }
    return result;
  }
}
