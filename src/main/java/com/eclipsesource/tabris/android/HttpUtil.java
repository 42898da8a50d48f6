/*
 * Builds a User-Agent from the package name, its version name and the Android release; a package
 * that the package manager cannot find gets the version "unknown".
 */
package com.eclipsesource.tabris.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class HttpUtil {

  /**
   * The app's package and version, then the Android release, e.g. "com.example/1.0 (Android 15)".
   */
  public static String getUserAgent( Context context ) {
    String version;
    try {
      version = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionName;
    } catch( PackageManager.NameNotFoundException exception ) {
      version = "unknown";
    }
    return context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + ")";
  }

  private HttpUtil() {
  }
}
