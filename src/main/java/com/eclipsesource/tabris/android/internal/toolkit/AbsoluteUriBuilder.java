package com.eclipsesource.tabris.android.internal.toolkit;

import android.net.Uri;

import com.eclipsesource.tabris.client.core.util.ParamCheck;

/**
 * Resolves a path relative to the base that the app was loaded from.
 */
public class AbsoluteUriBuilder implements IAbsoluteUriBuilder {

  private final Uri baseUri;

  public AbsoluteUriBuilder( Uri baseUri ) {
    this.baseUri = ParamCheck.notNull( baseUri, Uri.class );
  }

  @Override
  public Uri build( String path ) {
    return baseUri.buildUpon().appendEncodedPath( path ).build();
  }
}
