package com.eclipsesource.tabris.android.internal.toolkit.operator;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.view.UI;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

/**
 * Operator for "tabris.UI" objects: each create registers a UI of the activity, which the pages
 * name as their parent.
 */
public class UIOperator extends AbstractAndroidOperator {

  public static final String TYPE = "tabris.UI";

  public UIOperator( TabrisActivity activity ) {
    super( activity );
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create( CreateOperation operation ) {
    ValidationUtil.validateCreateOperation( operation );
    // The UI looks up the display and toolbar views when it is built, so the activity's layout
    // must already contain them.
    getObjectRegistry().register( operation.getTarget(), new UI( getActivity() ), TYPE );
  }
}
