/*
 * Stand-in for the JavaScript engine, which is not rebuilt here. It runs no JavaScript: it keeps the
 * functions registered for the script by name, so that a caller can play the script's part and
 * call them, or register the script's own functions (such as its notify entry) for the native side
 * to call, and it keeps the scripts that it was given, in order.
 */
package com.eclipsesource.v8;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaScriptEngine {

  public interface Function {
    Object call( Object... arguments );
  }

  private final Map<String, Function> functions = new HashMap<>();
  private final List<String> scripts = new ArrayList<>();
  private boolean released;

  public void registerFunction( String name, Function function ) {
    checkReleased();
    functions.put( name, function );
  }

  public boolean hasFunction( String name ) {
    return functions.containsKey( name );
  }

  public Object callFunction( String name, Object... arguments ) {
    checkReleased();
    Function function = functions.get( name );
    if( function == null ) {
      throw new IllegalStateException( "No function registered as " + name );
    }
    return function.call( arguments );
  }

  public void executeScript( String script ) {
    checkReleased();
    scripts.add( script );
  }

  public List<String> getScripts() {
    return scripts;
  }

  public void release() {
    released = true;
    functions.clear();
  }

  public boolean isReleased() {
    return released;
  }

  private void checkReleased() {
    if( released ) {
      throw new IllegalStateException( "The engine was released" );
    }
  }
}
