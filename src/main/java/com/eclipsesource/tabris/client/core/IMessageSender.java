package com.eclipsesource.tabris.client.core;

import com.eclipsesource.tabris.client.core.operation.NotifyOperation;

/**
 * Carries events and scripts from the native side to the script.
 */
public interface IMessageSender {

  /**
   * Sends the event to the script and returns its answer.
   */
  boolean sendNotify( NotifyOperation notifyOperation );

  void evaluateScript( String script );

  void shutdown();
}
