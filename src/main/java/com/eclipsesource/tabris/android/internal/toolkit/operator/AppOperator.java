/*
 * Maps the "tabris.App" protocol type onto one native App object that is created on first use. The
 * App is stored in the object registry with TYPE as both its id and its type. Listen, set, call
 * and most property reads go through getApp, so whichever of them arrives first creates the App,
 * and later ones reuse the registered instance. Property reads are forwarded to the App, and calls
 * either restart the app or install a patch from a URL.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.javascript.PatchManager;
import com.eclipsesource.tabris.android.internal.toolkit.nativeaccess.App;
import com.eclipsesource.tabris.client.core.ObjectRegistry;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.ListenOperation;
import com.eclipsesource.tabris.client.core.operation.SetOperation;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

import java.io.File;

public class AppOperator extends AbstractAndroidOperator {

  public static final String TYPE = "tabris.App";
  public static final String METHOD_RELOAD = "reload";
  private static final String METHOD_INSTALL_PATCH = "installPatch";

  public AppOperator( TabrisActivity activity ) {
    super( activity );
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void listen( ListenOperation operation ) {
    ValidationUtil.validateListenOperation( operation );
    // Called only for its side effect: the App must exist and be hooked to the toolkit before the
    // listener registration is passed on.
    getApp();
    super.listen( operation );
  }

  @Override
  public Object get( String id, String property ) {
    // Unknown property names return null. "tabrisJsVersion" is a literal that needs no App, so
    // reading only that property never creates one.
    switch( property ) {
      case "version":
        return getApp().getVersion();
      case "versionId":
        return getApp().getVersionId();
      case "id":
        return getApp().getIdentifier();
      case "tabrisJsVersion":
        return "1.10.0";
      case "resourceBaseUrl":
        return getApp().getResourceBaseUri();
      default:
        return null;
    }
  }

  @Override
  public void set( SetOperation operation ) {
    ValidationUtil.validateSetOperation( operation );
    // getApp is called so that a set operation alone is enough to create and register the App.
    getApp();
  }

  /**
   * Returns the registered App or builds one. A new App gets a patch manager for the activity's
   * patch directory and is subscribed to app-state and key events from the widget toolkit. It is
   * then registered with TYPE as both id and type, so the lookup below finds it on every later
   * call.
   */
  private App getApp() {
    App app;
    ObjectRegistry objectRegistry = getObjectRegistry();

    if( objectRegistry.getObject( TYPE, App.class ) != null ) {
      app = objectRegistry.getObject( TYPE, App.class );
    } else {
      File patchDir = PatchManager.getPatchDir( getActivity() );
      app = new App( getActivity(), new PatchManager( getActivity(), patchDir ) );
      getWidgetToolkit().addAppStateListener( app );
      getWidgetToolkit().addKeyEventListener( app );
      objectRegistry.register( TYPE, app, TYPE );
    }
    return app;
  }

  @Override
  public Object call( CallOperation operation ) {
    ValidationUtil.validateCallOperation( operation );
    App app = getApp();
    String method = operation.getMethod();
    switch( method ) {
      // A method name matching neither case does nothing, and the call still returns null.
      case METHOD_RELOAD:
        app.restartApp();
        break;
      case METHOD_INSTALL_PATCH:
        // ParamCheck rejects a call that carries no properties. The patch URL is read from the
        // "url" entry.
        app.installPatch( ParamCheck.notNull( operation.getProperties(), Properties.class ).getStringChecked( "url" ) );
        break;
    }
    return null;
  }
}
