/*
 * Implements CookieStore on top of an in-memory store from java.net.CookieManager, and mirrors
 * each cookie as a JSON string in private shared preferences. The constructor loads every saved
 * entry into memory and drops entries that have expired or cannot be parsed. After that, add,
 * remove and removeAll update both copies, while reads use memory only. Entries are keyed by name,
 * domain and path, so adding a cookie with the same three values overwrites its saved entry.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * A cookie store kept in the app's private preferences, so that cookies outlive the activity. The
 * cookies are held in memory as well, where the lookups take place.
 */
public class PersistentCookieStore implements CookieStore {

  private static final String PREFERENCES = "cookies";

  private final CookieStore store = new CookieManager().getCookieStore();
  private final SharedPreferences preferences;

  public PersistentCookieStore( Context context ) {
    preferences = context.getSharedPreferences( PREFERENCES, Context.MODE_PRIVATE );
    // Each stored value is cast to String. A value of another type throws ClassCastException, and
    // the catch below then removes that entry.
    for( Map.Entry<String, ?> entry : preferences.getAll().entrySet() ) {
      try {
        JSONObject json = new JSONObject( ( String )entry.getValue() );
        HttpCookie cookie = fromJson( json );
        if( cookie.hasExpired() ) {
          preferences.edit().remove( entry.getKey() ).apply();
        } else {
          // The saved uri is restored, so the cookie is filed under the same URI as before; a JSON
          // null becomes a null URI.
          store.add( json.isNull( "uri" ) ? null : URI.create( json.getString( "uri" ) ), cookie );
        }
      } catch( JSONException | RuntimeException exception ) {
        // Malformed JSON, a missing field or a bad URI removes only that entry; the rest of the
        // load continues.
        preferences.edit().remove( entry.getKey() ).apply();
      }
    }
  }

  @Override
  public void add( URI uri, HttpCookie cookie ) {
    store.add( uri, cookie );
    String key = getKey( cookie );
    // An expired cookie, such as one with max age 0, deletes any saved entry with the same key
    // instead of being written.
    if( cookie.hasExpired() ) {
      preferences.edit().remove( key ).apply();
    } else {
      preferences.edit().putString( key, toJson( uri, cookie ).toString() ).apply();
    }
  }

  @Override
  public List<HttpCookie> get( URI uri ) {
    // Reads come from memory only; the preferences are read only in the constructor.
    return store.get( uri );
  }

  @Override
  public List<HttpCookie> getCookies() {
    return store.getCookies();
  }

  @Override
  public List<URI> getURIs() {
    return store.getURIs();
  }

  @Override
  public boolean remove( URI uri, HttpCookie cookie ) {
    // The saved entry is removed whether or not the in-memory store held the cookie, and the
    // result reflects only the in-memory store.
    preferences.edit().remove( getKey( cookie ) ).apply();
    return store.remove( uri, cookie );
  }

  @Override
  public boolean removeAll() {
    // Clears every entry in the "cookies" preferences.
    preferences.edit().clear().apply();
    return store.removeAll();
  }

  private static String getKey( HttpCookie cookie ) {
    // For example, a cookie named "sid" with domain "d" and path "/" gets the key "sid|d|/". A
    // null domain or path appears as "null".
    return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
  }

  private static JSONObject toJson( URI uri, HttpCookie cookie ) {
    try {
      JSONObject json = new JSONObject();
      // JSONObject.NULL keeps the key present, so the constructor can test it with isNull.
      json.put( "uri", uri == null ? JSONObject.NULL : uri.toString() );
      json.put( "name", cookie.getName() );
      json.put( "value", cookie.getValue() );
      json.put( "domain", cookie.getDomain() );
      json.put( "path", cookie.getPath() );
      json.put( "secure", cookie.getSecure() );
      json.put( "httpOnly", cookie.isHttpOnly() );
      json.put( "version", cookie.getVersion() );
      // the expiry is kept as a point in time, since a cookie's max age counts from its creation
      long maxAge = cookie.getMaxAge();
      // For example, a max age of 3600 seconds saved at time t ms is stored as t + 3,600,000. A
      // negative max age, which marks a session cookie, is stored as -1.
      json.put( "expires", maxAge < 0 ? -1 : System.currentTimeMillis() + maxAge * 1000 );
      return json;
    } catch( JSONException exception ) {
      // The exception is wrapped in an unchecked one, because add cannot throw a checked
      // exception.
      throw new IllegalStateException( exception );
    }
  }

  private static HttpCookie fromJson( JSONObject json ) throws JSONException {
    // A missing name, value or other required field throws JSONException, which makes the
    // constructor discard the entry.
    HttpCookie cookie = new HttpCookie( json.getString( "name" ), json.getString( "value" ) );
    cookie.setDomain( json.isNull( "domain" ) ? null : json.getString( "domain" ) );
    cookie.setPath( json.isNull( "path" ) ? null : json.getString( "path" ) );
    cookie.setSecure( json.getBoolean( "secure" ) );
    cookie.setHttpOnly( json.getBoolean( "httpOnly" ) );
    cookie.setVersion( json.getInt( "version" ) );
    long expires = json.getLong( "expires" );
    // Turns the stored expiry back into seconds from now: an expiry 90,000 ms ahead of the current
    // time loads with max age 90.
    cookie.setMaxAge( expires < 0 ? -1 : ( expires - System.currentTimeMillis() ) / 1000 );
    return cookie;
  }
}
