/*
 * Carries the app's base URI as one string through an intent extra. writeToParcel writes that
 * string and CREATOR reads it back, so the two must change together. describeContents answers 0
 * because no file descriptors are written.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The app that the activity runs: the URI that its package.json and scripts are loaded from.
 */
public class JavaScriptApp implements Parcelable {

  private final String baseUri;

  public JavaScriptApp( String baseUri ) {
    this.baseUri = baseUri;
  }

  public String getBaseUri() {
    return baseUri;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel( Parcel parcel, int flags ) {
    parcel.writeString( baseUri );
  }

  public static final Creator<JavaScriptApp> CREATOR = new Creator<JavaScriptApp>() {

    @Override
    public JavaScriptApp createFromParcel( Parcel parcel ) {
      return new JavaScriptApp( parcel.readString() );
    }

    @Override
    public JavaScriptApp[] newArray( int size ) {
      return new JavaScriptApp[ size ];
    }
  };
}
