/*
 * Drives Timer objects from script operations. Create validates the operation, builds a Timer for
 * the activity, applies "delay" and "repeat" and registers the timer under the target id with the
 * type name. Set, get, call and destroy then look it up by that id. The start and cancel calls
 * control the timer, and destroy cancels it before it unregisters the id.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.view.Timer;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.SetOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

/**
 * Operator for "tabris.Timer"; a timer sends "Run" after its delay, once or repeatedly, from
 * start until cancel or destroy.
 */
public class TimerOperator extends AbstractAndroidOperator {

  public static final String TYPE = "tabris.Timer";
  private static final String PROP_DELAY = "delay";
  private static final String PROP_REPEAT = "repeat";
  private static final String METHOD_START = "start";
  private static final String METHOD_CANCEL = "cancel";

  public TimerOperator( TabrisActivity activity ) {
    super( activity );
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create( CreateOperation operation ) {
    ValidationUtil.validateCreateOperation( operation );
    Timer timer = new Timer( getActivity() );
    // Properties are applied before the timer is registered, so it is registered with its initial
    // delay and repeat already set.
    applyProperties( timer, operation.getProperties() );
    getObjectRegistry().register( operation.getTarget(), timer, TYPE );
  }

  @Override
  public void set( SetOperation operation ) {
    ValidationUtil.validateSetOperation( operation );
    Timer timer = findObjectById( operation.getTarget(), Timer.class );
    applyProperties( timer, operation.getProperties() );
  }

  /**
   * A missing "delay" or "repeat" leaves that value as it was.
   */
  private void applyProperties( Timer timer, Properties properties ) {
    Integer delay = properties.getInteger( PROP_DELAY );
    if( delay != null ) {
      // For example, a set with only {delay: 500} changes the delay, and repeat keeps the value it
      // had before.
      timer.setDelay( delay );
    }
    Boolean repeat = properties.getBoolean( PROP_REPEAT );
    if( repeat != null ) {
      timer.setRepeat( repeat );
    }
  }

  @Override
  public Object get( String target, String property ) {
    Timer timer = findObjectById( target, Timer.class );
    // Any property name other than delay and repeat yields null.
    Object result = null;
    if( PROP_DELAY.equals( property ) ) {
      result = timer.getDelay();
    } else if( PROP_REPEAT.equals( property ) ) {
      result = timer.getRepeat();
    }
    return result;
  }

  @Override
  public Object call( CallOperation operation ) {
    ValidationUtil.validateCallOperation( operation );
    Timer timer = findObjectById( operation.getTarget(), Timer.class );
    // The method name is matched exactly, so "Start" or "stop" falls through to default.
    switch( operation.getMethod() ) {
      case METHOD_START:
        timer.start();
        break;
      case METHOD_CANCEL:
        timer.cancel();
        break;
      // Unknown methods are ignored without an error, and call returns null whatever the method.
      default:
        break;
    }
    return null;
  }

  @Override
  public void destroy( DestroyOperation operation ) {
    ValidationUtil.validateDestroyOperation( operation );
    Timer timer = findObjectById( operation.getTarget(), Timer.class );
    // The timer is cancelled before the id is unregistered, which covers a timer that is still
    // running when it is destroyed.
    timer.cancel();
    getObjectRegistry().unregister( operation.getTarget() );
  }
}
