/*
 * The getters read the package manager and the activity, and restartApp recreates the activity.
 * The instance listens to the patch manager from construction on, and receives app-state and key
 * events once it is added as a listener. Each event goes through the remote object that the
 * activity finds for this instance; while the instance is not in the object registry, events are
 * dropped.
 */
package com.eclipsesource.tabris.android.internal.toolkit.nativeaccess;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.javascript.PatchManager;
import com.eclipsesource.tabris.android.internal.javascript.PatchManager.IPatchInstallListener;
import com.eclipsesource.tabris.android.internal.toolkit.AppState;
import com.eclipsesource.tabris.android.internal.toolkit.IAppStateListener;
import com.eclipsesource.tabris.android.internal.toolkit.IKeyEventListener;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

/**
 * The running app as the script sees it: the package's facts, reload and patches, and the
 * app-state, back key and patch events, which it sends to its own remote object.
 */
public class App implements IAppStateListener, IKeyEventListener, IPatchInstallListener {

  private final TabrisActivity activity;
  private final PatchManager patchManager;

  public App( TabrisActivity activity, PatchManager patchManager ) {
    this.activity = ParamCheck.notNull( activity, TabrisActivity.class );
    this.patchManager = ParamCheck.notNull( patchManager, PatchManager.class );
    // The fields are set before this is handed to the patch manager, so a callback that comes at
    // once already finds them.
    patchManager.addPatchInstallListener( this );
  }

  public String getVersion() {
    return getPackageInfo().versionName;
  }

  public int getVersionId() {
    return getPackageInfo().versionCode;
  }

  public String getIdentifier() {
    return activity.getPackageName();
  }

  public String getResourceBaseUri() {
    return activity.getResourceBaseUri().toString();
  }

  /**
   * Starts the activity again, which loads the app again from the newest patch or its base.
   */
  public void restartApp() {
    activity.recreate();
  }

  public void installPatch( String url ) {
    patchManager.downloadPatch( url );
  }

  @Override
  public void patchInstalled( String content ) {
    // Sent as "patchInstall" with the key "success" holding the content; a failure uses the key
    // "error" for its message.
    notify( "patchInstall", "success", content );
  }

  @Override
  public void patchInstallFailed( String errorMessage ) {
    notify( "patchInstall", "error", errorMessage );
  }

  @Override
  public void stateChanged( AppState state, Intent intent ) {
    RemoteObject remoteObject = activity.getRemoteObject( this );
    if( remoteObject != null ) {
      // PAUSE maps to "pause"; any other state, which can only be RESUME, maps to "resume".
      remoteObject.notify( state == AppState.PAUSE ? "pause" : "resume" );
    }
  }

  @Override
  public boolean onKeyEvent( KeyEvent event ) {
    RemoteObject remoteObject = activity.getRemoteObject( this );
    // Keys other than back are never taken, and without a remote object back is not taken either;
    // otherwise the answer of notify decides whether the activity still runs its default back
    // action.
    if( remoteObject != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
      return remoteObject.notify( "backnavigation" );
    }
    return false;
  }

  private void notify( String event, String key, Object value ) {
    RemoteObject remoteObject = activity.getRemoteObject( this );
    if( remoteObject != null ) {
      remoteObject.notify( event, key, value );
    }
  }

  private PackageInfo getPackageInfo() {
    try {
      return activity.getPackageManager().getPackageInfo( activity.getPackageName(), 0 );
    } catch( PackageManager.NameNotFoundException exception ) {
      // The checked exception is rethrown unchecked, so getVersion and getVersionId fail instead
      // of answering, unlike HttpUtil, which falls back to "unknown".
      throw new IllegalStateException( exception );
    }
  }
}
