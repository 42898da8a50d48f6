/*
 * Starts the app in a fixed order in onCreate. First the bridge, dispatcher and message sender are
 * built, then outdated patches are deleted and the resource base is chosen. After that the
 * operators are registered, and only then are package.json and its main script loaded and run.
 * Later lifecycle, back-key and touch events go to the widget toolkit, whose listeners may answer
 * them, and onDestroy shuts the message sender down. Operators reach the shared toolkit, bridge,
 * URI builder and logging through the getters.
 */
package com.eclipsesource.tabris.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.eclipsesource.tabris.android.debug.IDebugSupport;
import com.eclipsesource.tabris.android.debug.NoOpDebugSupport;
import com.eclipsesource.tabris.android.internal.IOperationDelegate;
import com.eclipsesource.tabris.android.internal.OperationDispatcher;
import com.eclipsesource.tabris.android.internal.OperatorDelegate;
import com.eclipsesource.tabris.android.internal.javascript.Console;
import com.eclipsesource.tabris.android.internal.javascript.JSResourceLoader;
import com.eclipsesource.tabris.android.internal.javascript.JavaScriptApp;
import com.eclipsesource.tabris.android.internal.javascript.JavaScriptMessageSender;
import com.eclipsesource.tabris.android.internal.javascript.PatchManager;
import com.eclipsesource.tabris.android.internal.javascript.V8JavaScriptBridge;
import com.eclipsesource.tabris.android.internal.toolkit.AbsoluteUriBuilder;
import com.eclipsesource.tabris.android.internal.toolkit.AppState;
import com.eclipsesource.tabris.android.internal.toolkit.IAbsoluteUriBuilder;
import com.eclipsesource.tabris.android.internal.toolkit.WidgetToolkit;
import com.eclipsesource.tabris.android.internal.toolkit.operator.AppOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.CryptoOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.HttpRequestOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.InactivityTimerOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.SearchActionOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.TextInputOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.TimerOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.UIOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.UIPageOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.VideoOperator;
import com.eclipsesource.tabris.android.internal.toolkit.operator.WebSocketOperator;
import com.eclipsesource.tabris.client.core.IMessageSender;
import com.eclipsesource.tabris.client.core.IOperator;
import com.eclipsesource.tabris.client.core.OperatorRegistry;
import com.eclipsesource.tabris.client.core.RemoteObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Runs the app that the intent's "javaScriptApp" names: loads its package.json and main script
 * and carries the script's operations to the operators.
 */
public class TabrisActivity extends Activity {

  public static final String EXTRA_JAVA_SCRIPT_APP = "javaScriptApp";
  public static final String EXTRA_DEBUG_MODE = "debugMode";
  private static final String TAG = "tabris";

  /**
   * One instance for the activity's life: it receives the console and bridge in onCreate and is
   * reset in onDestroy.
   */
  private final IDebugSupport debugSupport = new NoOpDebugSupport();
  /**
   * Kept from onCreate so that the resource base and the debug flag are read from the starting
   * intent, even where getIntent later returns another one.
   */
  private Intent intentOfCreate;
  private WidgetToolkit widgetToolkit;
  private V8JavaScriptBridge javaScriptBridge;
  private IMessageSender messageSender;
  private IAbsoluteUriBuilder uriBuilder;
  private Uri resourceBaseUri;

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    intentOfCreate = getIntent();
    setContentView( R.layout.activity_tabris );
    widgetToolkit = new WidgetToolkit();
    // A single delegate, whose supports accepts any operator that is not null.
    List<IOperationDelegate<? extends IOperator>> delegates
      = Collections.<IOperationDelegate<? extends IOperator>>singletonList( new OperatorDelegate() );
    Console console = new Console();
    // The console and dispatcher are bound into the bridge here, so the script's functions reach
    // them from the first evaluation on.
    javaScriptBridge = new V8JavaScriptBridge( new OperationDispatcher( this, delegates ), console );
    messageSender = new JavaScriptMessageSender( javaScriptBridge );
    // The bridge is handed over twice, once as the bridge and once as the script evaluator.
    debugSupport.setConsole( console );
    debugSupport.setJavaScriptBridge( javaScriptBridge );
    debugSupport.setJavaScriptEvaluator( javaScriptBridge );
    PatchManager patchManager = new PatchManager( this, PatchManager.getPatchDir( this ) );
    // Outdated patches go before the base is chosen, so getResourceBaseUri sees only the remaining
    // ones.
    patchManager.deleteOutdatedPatches();
    resourceBaseUri = getResourceBaseUri( patchManager );
    // The builder needs the base, so it is made after it and before registerOperators, which
    // passes it to the HTTP operator through getUriBuilder.
    uriBuilder = new AbsoluteUriBuilder( resourceBaseUri );
    registerOperators();
    // Loading comes last because the main script may send operations at once, and these need the
    // registered operators.
    loadApp();
  }

  /**
   * The first patch root wins; with no patch the base comes from the JavaScriptApp extra of the
   * starting intent, which is then required, since its getBaseUri is called without a null check.
   */
  private Uri getResourceBaseUri( PatchManager patchManager ) {
    List<Uri> patchRoots = patchManager.getPatchRootUrisForCurrentApp();
    if( !patchRoots.isEmpty() ) {
      return patchRoots.get( 0 );
    }
    JavaScriptApp javaScriptApp = intentOfCreate.getParcelableExtra( EXTRA_JAVA_SCRIPT_APP );
    return Uri.parse( javaScriptApp.getBaseUri() );
  }

  /**
   * Each operator is built with this activity; uriBuilder must already be set, as the HTTP request
   * operator takes it here.
   */
  private void registerOperators() {
    OperatorRegistry registry = widgetToolkit.getOperatorRegistry();
    registry.register( new CryptoOperator( this ) );
    registry.register( new AppOperator( this ) );
    registry.register( new HttpRequestOperator( this, getUriBuilder() ) );
    registry.register( new WebSocketOperator( this ) );
    registry.register( new TimerOperator( this ) );
    registry.register( new InactivityTimerOperator( this ) );
    registry.register( new TextInputOperator( this ) );
    registry.register( new VideoOperator( this ) );
    registry.register( new UIOperator( this ) );
    registry.register( new UIPageOperator( this ) );
    registry.register( new SearchActionOperator( this ) );
  }

  /**
   * Loads package.json from the resource base, reads its "main" entry, then loads and evaluates
   * that script on the bridge. A missing file, or a package.json that is not JSON or lacks "main",
   * is logged and ends loading, so no script runs. Each loaded text is reported to the debug
   * support before it is used.
   */
  private void loadApp() {
    JSResourceLoader loader = new JSResourceLoader( this, uriBuilder );
    String packageJson = loader.load( "package.json" );
    if( packageJson == null ) {
      logError( "Could not load package.json from " + uriBuilder.build( "" ), null );
      return;
    }
    debugSupport.resourceLoaded( "package.json", packageJson );
    try {
      String main = new JSONObject( packageJson ).getString( "main" );
      String script = loader.load( main );
      if( script == null ) {
        logError( "Could not load " + main + " from " + uriBuilder.build( "" ), null );
        return;
      }
      debugSupport.resourceLoaded( main, script );
      javaScriptBridge.evaluateScript( script );
    } catch( JSONException exception ) {
      logError( "Could not read package.json", exception );
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Listeners hear of a resume after the platform's own handling and of a pause before it.
    widgetToolkit.fireAppStateChanged( AppState.RESUME, getIntent() );
  }

  @Override
  protected void onPause() {
    widgetToolkit.fireAppStateChanged( AppState.PAUSE, getIntent() );
    super.onPause();
  }

  @Override
  public void onBackPressed() {
    // A synthetic back key-up goes to the key listeners first; the default back action runs only
    // when none of them handles it.
    if( !widgetToolkit.fireKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) ) ) {
      super.onBackPressed();
    }
  }

  @Override
  public boolean dispatchTouchEvent( MotionEvent event ) {
    // Listeners see every touch before the views do, but cannot stop it, as the result is always
    // that of the super call.
    widgetToolkit.fireTouchEvent( event );
    return super.dispatchTouchEvent( event );
  }

  @Override
  protected void onDestroy() {
    // Stops the sender and clears the debug support before the platform's own teardown.
    messageSender.shutdown();
    debugSupport.reset();
    super.onDestroy();
  }

  public Intent getIntentOfCreate() {
    return intentOfCreate;
  }

  public WidgetToolkit getWidgetToolkit() {
    return widgetToolkit;
  }

  public IDebugSupport getDebugSupport() {
    return debugSupport;
  }

  public V8JavaScriptBridge getJavaScriptBridge() {
    return javaScriptBridge;
  }

  public IAbsoluteUriBuilder getUriBuilder() {
    return uriBuilder;
  }

  /**
   * The base that the start loaded the app from: the newest patch folder, else the app's base URI.
   */
  public Uri getResourceBaseUri() {
    return resourceBaseUri;
  }

  public boolean isDebugMode() {
    // False when the starting intent has no debug flag.
    return intentOfCreate.getBooleanExtra( EXTRA_DEBUG_MODE, false );
  }

  public void logDebug( String tag, String message ) {
    // Unlike logError, it logs under the caller's tag.
    Log.d( tag, message );
  }

  public void logError( String message, Throwable exception ) {
    // The throwable may be null, as loadApp passes for missing files; then only the message is
    // logged.
    Log.e( TAG, message, exception );
  }

  /**
   * The script's side of a registered object, null for an object that is not registered.
   */
  public RemoteObject getRemoteObject( Object object ) {
    // Each call builds a new RemoteObject around the registry id and the message sender.
    String id = widgetToolkit.getObjectRegistry().getId( object );
    return id == null ? null : new RemoteObject( id, messageSender );
  }
}
