/*
 * Adapts the core message sender interface to the V8 bridge. Notify operations become notifyEvent
 * calls with target, event type and property map, while script evaluation and shutdown are
 * forwarded directly.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import com.eclipsesource.tabris.client.core.IMessageSender;
import com.eclipsesource.tabris.client.core.operation.NotifyOperation;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.Map;

public class JavaScriptMessageSender implements IMessageSender {

  private final V8JavaScriptBridge javaScriptBridge;

  public JavaScriptMessageSender( V8JavaScriptBridge javaScriptBridge ) {
    this.javaScriptBridge = ParamCheck.notNull( javaScriptBridge, V8JavaScriptBridge.class );
  }

  @Override
  public boolean sendNotify( NotifyOperation notifyOperation ) {
    boolean result = false;
    // A null operation sends nothing and reports false; otherwise the bridge's own result is
    // returned.
    if( notifyOperation != null ) {
      String target = notifyOperation.getTarget();
      String eventType = notifyOperation.getEventType();
      // getAll hands the properties to the bridge as a plain map.
      Map< String, Object > properties = notifyOperation.getProperties().getAll();
      result = javaScriptBridge.notifyEvent( target, eventType, properties );
    }
    return result;
  }

  @Override
  public void evaluateScript( String script ) {
    javaScriptBridge.evaluateScript( script );
  }

  @Override
  public void shutdown() {
    javaScriptBridge.shutDown();
  }
}
