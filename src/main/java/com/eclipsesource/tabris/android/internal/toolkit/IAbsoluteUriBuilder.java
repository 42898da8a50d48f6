/*
 * Turns a path into a full URI; AbsoluteUriBuilder resolves it against the app's base.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.net.Uri;

public interface IAbsoluteUriBuilder {

  Uri build( String path );
}
