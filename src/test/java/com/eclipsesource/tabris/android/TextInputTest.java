/*
 * Drives a TextInput through script calls only: creation under a registered parent, reading back
 * every settable property, the input type flags behind type, keyboard and autoCapitalize, a
 * rejected selection, and modify events.
 */
package com.eclipsesource.tabris.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;

import java.util.Arrays;

public class TextInputTest extends TabrisTestCase {

  private static final String TYPE = "tabris.widgets.TextInput";

  @Test
  public void createsTextInputInParentAndDestroyRemovesIt() {
    ViewGroup display = start( EXAMPLE_APP ).findViewById( R.id.display );
    // Registers the display view under id "p" so that create can resolve the parent.
    activity.getWidgetToolkit().getObjectRegistry().register( "p", display, "Composite" );
    create( "t", TYPE, map( "parent", "p", "text", "abc" ) );

    assertEquals( "abc", get( "t", "text" ) );
    // After text "abc" the selection defaults to the end, [3, 3].
    assertEquals( Arrays.asList( 3, 3 ), get( "t", "selection" ) );
    assertEquals( 1, display.getChildCount() );
    destroy( "t" );
    assertEquals( 0, display.getChildCount() );
  }

  @Test
  public void answersWhatWasSet() {
    start( EXAMPLE_APP );
    create( "t", TYPE, map( "text", "abcdef" ) );

    // Each roundTrip sets the values in order and reads each one back.
    roundTrip( "type", "password", "multiline", "default" );
    roundTrip( "editable", false, true );
    roundTrip( "keyboard", "number", "email", "url", "phone", "ascii", "decimal",
               "numbersAndPunctuation" );
    roundTrip( "autoCapitalize", true, false );
    roundTrip( "autoCorrect", true, false );
    roundTrip( "selection", Arrays.asList( 1, 2 ) );
    roundTrip( "focused", true, false );
    roundTrip( "background", Arrays.asList( 255, 0, 0, 128 ) );
    // editable was last set to true by the roundTrip above, yet reads false once enabled is false.
    roundTrip( "enabled", false );
    assertEquals( false, get( "t", "editable" ) );
    roundTrip( "maxChars", 3 );
    set( "t", map( "text", "wxyz" ) );
    // maxChars 3 cuts "wxyz" to its first three characters, "wxy".
    assertEquals( "wxy", get( "t", "text" ) );
  }

  @Test
  public void inputTypeKeepsItsClass() {
    start( EXAMPLE_APP );
    create( "t", TYPE, map() );
    assertEquals( "default", get( "t", "type" ) );

    // text with cap-sentences; text; number with cap-sentences; password in the text class
    assertEquals( Arrays.asList( 0x4001, 0x1, 0x4002, 0x80091 ),
                  Arrays.asList( inputType( "autoCapitalize", true ), inputType( "autoCapitalize", false ),
                                 inputType( "keyboard", "number", "autoCapitalize", true ),
                                 inputType( "type", "password" ) ) );
    set( "t", map( "keyboard", "email" ) );
    set( "t", map( "keyboard", "none" ) );
    // Setting keyboard "none" reads back as null.
    assertNull( get( "t", "keyboard" ) );
  }

  @Test
  public void selectionOfThreeFails() {
    start( EXAMPLE_APP );
    create( "t", TYPE, map( "text", "abc" ) );
    try {
      set( "t", map( "selection", Arrays.asList( 0, 1, 2 ) ) );
      fail();
    } catch( IllegalArgumentException expected ) {
      // The rejected set leaves the selection from creation, [3, 3], untouched.
      assertEquals( Arrays.asList( 3, 3 ), get( "t", "selection" ) );
    }
  }

  @Test
  public void typingSendsModifyWhileListenedButScriptTextDoesNot() {
    start( EXAMPLE_APP );
    create( "t", TYPE, map( "text", "ab" ) );
    listen( "t", "modify", true );
    // Listening twice still yields a single event per change below.
    listen( "t", "modify", true );

    // Typing appends "c" to "ab", so the one expected event carries "abc".
    editText().getText().append( "c" );
    set( "t", map( "text", "xy" ) );
    listen( "t", "modify", false );
    // Typed after listening stopped, so no event; the text set by the script above sends none
    // either.
    editText().getText().append( "z" );

    assertEquals( Arrays.asList( map( "text", "abc" ) ), events( "t", "modify" ) );
  }

  private EditText editText() {
    return activity.getWidgetToolkit().getObjectRegistry().getObject( "t", EditText.class );
  }

  /**
   * Sets the given key/value pairs, then reads the flags straight from the EditText.
   */
  private int inputType( Object... properties ) {
    set( "t", map( properties ) );
    return editText().getInputType();
  }

  private void roundTrip( String property, Object... values ) {
    for( Object value : values ) {
      set( "t", map( property, value ) );
      // The property name is the assertion message, showing which property failed.
      assertEquals( property, value, get( "t", property ) );
    }
  }
}
