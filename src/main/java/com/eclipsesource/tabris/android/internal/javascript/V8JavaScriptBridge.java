/*
 * The constructor registers one engine function for each operation kind and one for each console
 * level. Each function casts its arguments by position and passes them on. Create, set, listen and
 * destroy answer null to the script, while get and call return the dispatcher's value. Events
 * travel the other way, through notifyEvent.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import com.eclipsesource.tabris.android.debug.IJavaScriptEvaluator;
import com.eclipsesource.tabris.android.internal.OperationDispatcher;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.eclipsesource.v8.JavaScriptEngine;

import java.util.Map;

/**
 * Connects the script to the native side: the functions that it calls go to the dispatcher and the
 * console, and events go to the function that the script registered as its notify entry.
 */
public class V8JavaScriptBridge implements IJavaScriptEvaluator {

  public static final String NOTIFY = "notify";
  /**
   * Each level gets its own function, for example console.warn, which hands "warn" to Console.log.
   */
  private static final String[] CONSOLE_LEVELS = { "log", "debug", "info", "warn", "error" };

  private final JavaScriptEngine engine;

  public V8JavaScriptBridge( final OperationDispatcher dispatcher, final Console console ) {
    // Both are checked first because the registered functions capture them and would otherwise
    // fail only later, when the script calls them.
    ParamCheck.notNull( dispatcher, OperationDispatcher.class );
    ParamCheck.notNull( console, Console.class );
    engine = new JavaScriptEngine();
    engine.registerFunction( "create", new JavaScriptEngine.Function() {
      @Override
      public Object call( Object... arguments ) {
        // Arguments by position are the object id, the type and the properties; the properties
        // stay untyped for the dispatcher. A wrong type from the script makes the cast throw a
        // ClassCastException.
        dispatcher.create( ( String )arguments[ 0 ], ( String )arguments[ 1 ], arguments[ 2 ] );
        return null;
      }
    } );
    engine.registerFunction( "set", new JavaScriptEngine.Function() {
      @Override
      public Object call( Object... arguments ) {
        dispatcher.set( ( String )arguments[ 0 ], arguments[ 1 ] );
        return null;
      }
    } );
    engine.registerFunction( "get", new JavaScriptEngine.Function() {
      @Override
      public Object call( Object... arguments ) {
        return dispatcher.get( ( String )arguments[ 0 ], ( String )arguments[ 1 ] );
      }
    } );
    engine.registerFunction( "listen", new JavaScriptEngine.Function() {
      @Override
      public Object call( Object... arguments ) {
        // The third argument must arrive as a Boolean, or the cast fails.
        dispatcher.listen( ( String )arguments[ 0 ], ( String )arguments[ 1 ], ( Boolean )arguments[ 2 ] );
        return null;
      }
    } );
    engine.registerFunction( "call", new JavaScriptEngine.Function() {
      @Override
      public Object call( Object... arguments ) {
        return dispatcher.call( ( String )arguments[ 0 ], ( String )arguments[ 1 ], arguments[ 2 ] );
      }
    } );
    engine.registerFunction( "destroy", new JavaScriptEngine.Function() {
      @Override
      public Object call( Object... arguments ) {
        dispatcher.destroy( ( String )arguments[ 0 ] );
        return null;
      }
    } );
    // The loop variable is final, so each function keeps its own level; console.log("x") arrives
    // with level "log" and ends up as a debug entry.
    for( final String level : CONSOLE_LEVELS ) {
      engine.registerFunction( "console." + level, new JavaScriptEngine.Function() {
        @Override
        public Object call( Object... arguments ) {
          // Only the first argument is logged, and String.valueOf turns null into "null".
          console.log( level, String.valueOf( arguments[ 0 ] ) );
          return null;
        }
      } );
    }
  }

  /**
   * Sends the event to the script's notify entry and returns its answer; false when the script has
   * none.
   */
  public boolean notifyEvent( String target, String eventType, Map<String, Object> properties ) {
    boolean result = false;
    // hasFunction is checked first, so an event that arrives before the script sets notify gives
    // false instead of calling the engine.
    if( engine.hasFunction( NOTIFY ) ) {
      // Only an answer equal to Boolean.TRUE counts; null, the string "true" or a number all give
      // false.
      result = Boolean.TRUE.equals( engine.callFunction( NOTIFY, target, eventType, properties ) );
    }
    return result;
  }

  @Override
  public void evaluateScript( String script ) {
    engine.executeScript( script );
  }

  public void shutDown() {
    // Frees the engine made in the constructor.
    engine.release();
  }

  public JavaScriptEngine getEngine() {
    return engine;
  }
}
