/*
 * Lets debug support run script text; V8JavaScriptBridge implements it.
 */
package com.eclipsesource.tabris.android.debug;

public interface IJavaScriptEvaluator {

  void evaluateScript( String script );
}
