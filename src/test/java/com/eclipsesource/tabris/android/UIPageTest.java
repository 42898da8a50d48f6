/*
 * Checks tabris.Page under tabris.UI: each page shows its control in the display, the top page
 * titles the toolbar, and destroying it brings back the page below. Creating a page without parent
 * or control must fail, naming the property, and leave the display empty.
 */
package com.eclipsesource.tabris.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

public class UIPageTest extends TabrisTestCase {

  @Test
  public void pagesStackInTheDisplayAndTitleTheToolbar() {
    start( EXAMPLE_APP );
    // Each page's control is a TextInput created beforehand.
    View one = control( "v1" );
    View two = control( "v2" );
    ViewGroup display = ( ViewGroup )activity.findViewById( R.id.display );
    create( "ui", "tabris.UI", map() );

    create( "p1", "tabris.Page", map( "parent", "ui", "control", "v1", "title", "One" ) );
    // The first page's control goes straight into the display and is shown.
    assertTrue( one.getParent() == display && one.isShown() );
    assertEquals( "One", title() );

    create( "p2", "tabris.Page", map( "parent", "ui", "control", "v2", "title", "Two",
                                      "image", asList( "a.png", 2, 3 ), "style", asList( "fullscreen" ),
                                      "topLevel", true ) );
    // The second page covers the first and takes over the toolbar title.
    assertTrue( two.isShown() );
    assertFalse( one.isShown() );
    assertEquals( "Two", title() );
    set( "p2", map( "title", "Deux" ) );
    assertEquals( "Deux", title() );
    assertEquals( "Deux", get( "p2", "title" ) );
    assertEquals( asList( "a.png", 2, 3 ), get( "p2", "image" ) );
    assertEquals( asList( "fullscreen" ), get( "p2", "style" ) );
    assertEquals( true, get( "p2", "topLevel" ) );
    // topLevel reads false for a page created without it.
    assertEquals( false, get( "p1", "topLevel" ) );

    destroy( "p2" );
    // Destroying the page detaches its control, shows the page below and restores its title.
    assertNull( two.getParent() );
    assertTrue( one.isShown() );
    assertEquals( "One", title() );
  }

  @Test
  public void pageWithoutParentOrControlFails() {
    start( EXAMPLE_APP );
    control( "v1" );
    create( "ui", "tabris.UI", map() );
    failsNaming( "parent", map( "control", "v1", "title", "One" ) );
    failsNaming( "control", map( "parent", "ui", "title", "One" ) );
    // Neither failed create left a view in the display.
    assertEquals( 0, ( ( ViewGroup )activity.findViewById( R.id.display ) ).getChildCount() );
  }

  private void failsNaming( String property, java.util.Map<String, Object> properties ) {
    try {
      create( "p1", "tabris.Page", properties );
      fail();
    } catch( IllegalArgumentException expected ) {
      // The message names the missing property in single quotes, such as 'parent'.
      assertTrue( expected.getMessage().contains( "'" + property + "'" ) );
    }
  }

  private View control( String id ) {
    create( id, "tabris.widgets.TextInput", map() );
    return activity.getWidgetToolkit().getObjectRegistry().getObject( id, View.class );
  }

  private String title() {
    return ( ( Toolbar )activity.findViewById( R.id.toolbar ) ).getTitle().toString();
  }
}
