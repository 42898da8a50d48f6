/*
 * Told by WidgetToolkit of each pause and resume, with the activity's intent.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.content.Intent;

public interface IAppStateListener {

  void stateChanged( AppState state, Intent intent );
}
