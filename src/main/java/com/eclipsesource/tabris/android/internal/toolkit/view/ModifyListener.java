/*
 * A TextWatcher that reports text changes to the script. Only afterTextChanged acts: it gets the
 * remote object for the watched view through the activity and notifies "modify" with the full new
 * text. The enabled flag can silence it without removing it from the view.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

/**
 * Sends "modify" with the new "text" to the script after each change of the text, while enabled.
 */
public class ModifyListener implements TextWatcher {

  private final TabrisActivity activity;
  private final TextView textView;
  /**
   * Starts as true; while it is false, text changes produce no notification.
   */
  private boolean enabled = true;

  public ModifyListener( TabrisActivity activity, TextView textView ) {
    this.activity = ParamCheck.notNull( activity, TabrisActivity.class );
    this.textView = ParamCheck.notNull( textView, TextView.class );
  }

  public void setEnabled( boolean enabled ) {
    this.enabled = enabled;
  }

  @Override
  public void beforeTextChanged( CharSequence text, int start, int count, int after ) {
  }

  @Override
  public void onTextChanged( CharSequence text, int start, int before, int count ) {
  }

  @Override
  public void afterTextChanged( Editable text ) {
    if( enabled ) {
      // The whole text is sent each time, not the changed range, so typing "d" after "abc" sends
      // "abcd".
      activity.getRemoteObject( textView ).notify( "modify", "text", text.toString() );
    }
  }
}
