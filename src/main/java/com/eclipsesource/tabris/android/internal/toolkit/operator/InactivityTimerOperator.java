/*
 * Manages "tabris.InactivityTimer" objects. Create builds a native InactivityTimer, subscribes it
 * to the widget toolkit's touch events, applies an optional delay and registers it under the
 * target id. Set updates the delay, and calls start or cancel the timer. Destroy cancels the
 * timer, unsubscribes it from touch events and unregisters it, which undoes each step of create.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.view.InactivityTimer;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.SetOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

public class InactivityTimerOperator extends AbstractAndroidOperator {

  public static final String TYPE = "tabris.InactivityTimer";
  private static final String METHOD_START = "start";
  private static final String METHOD_CANCEL = "cancel";

  public InactivityTimerOperator( TabrisActivity activity ) {
    super( activity );
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create( CreateOperation operation ) {
    ValidationUtil.validateCreateOperation( operation );
    InactivityTimer inactivityTimer = new InactivityTimer( getActivity() );
    // The timer is subscribed before registration, so it receives touch events from the moment it
    // exists. Destroy must remove it again, or the toolkit keeps a reference to it.
    getWidgetToolkit().addTouchEventListener( inactivityTimer );
    applyProperties( inactivityTimer, operation.getProperties() );
    getObjectRegistry().register( operation.getTarget(), inactivityTimer, TYPE );
  }

  @Override
  public void set( SetOperation operation ) {
    ValidationUtil.validateSetOperation( operation );
    InactivityTimer inactivityTimer = findObjectById( operation.getTarget(), InactivityTimer.class );
    applyProperties( inactivityTimer, operation.getProperties() );
  }

  /**
   * Shared by create and set; delay is the only property read.
   */
  private void applyProperties( InactivityTimer inactivityTimer, Properties properties ) {
    setDelay( inactivityTimer, properties );
  }

  private void setDelay( InactivityTimer inactivityTimer, Properties properties ) {
    Integer delay = properties.getInteger( "delay" );
    // A missing delay leaves the timer's current delay unchanged, so a set without "delay" changes
    // nothing.
    if( delay != null ) {
      inactivityTimer.setDelay( delay );
    }
  }

  @Override
  public Object call( CallOperation operation ) {
    ValidationUtil.validateCallOperation( operation );
    InactivityTimer inactivityTimer = findObjectById( operation.getTarget(), InactivityTimer.class );
    // Only start and cancel act on the timer; any other method leaves it alone and returns null.
    switch( operation.getMethod() ) {
      case METHOD_START:
        inactivityTimer.start();
        break;
      case METHOD_CANCEL:
        inactivityTimer.cancel();
    }
    return null;
  }

  @Override
  public void destroy( DestroyOperation operation ) {
    ValidationUtil.validateDestroyOperation( operation );
    InactivityTimer inactivityTimer = findObjectById( operation.getTarget(), InactivityTimer.class );
    // The timer is stopped first so it cannot fire during teardown. It is then detached from touch
    // events, and finally its id is freed in the registry.
    inactivityTimer.cancel();
    getWidgetToolkit().removeTouchEventListener( inactivityTimer );
    getObjectRegistry().unregister( operation.getTarget() );
  }
}
