/*
 * Robolectric tests for tabris.SearchAction. startSearch creates one and returns the SearchView
 * that is the action view of the toolbar menu's first item. Setting proposals fills that view's
 * suggestions adapter; row asks the adapter for a fresh view of one position, and text finds a
 * TextView inside it.
 */
package com.eclipsesource.tabris.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class SearchActionTest extends TabrisTestCase {

  @Test
  public void proposalsBecomeRowsWhoseButtonFillsTheQuery() {
    SearchView searchView = startSearch();
    set( "s1", map( "proposals", asList( "banana", map( "title", "bangkok", "subtitle", "city" ) ) ) );

    assertEquals( 2, searchView.getSuggestionsAdapter().getCount() );
    View banana = row( searchView, 0 );
    View bangkok = row( searchView, 1 );
    assertEquals( "banana", text( banana, android.R.id.text1 ).getText().toString() );
    assertEquals( "bangkok", text( bangkok, android.R.id.text1 ).getText().toString() );
    assertEquals( View.GONE, text( banana, android.R.id.text2 ).getVisibility() );
    assertEquals( View.VISIBLE, text( bangkok, android.R.id.text2 ).getVisibility() );
    assertEquals( "city", text( bangkok, android.R.id.text2 ).getText().toString() );
    ImageView editQuery = ( ImageView )bangkok.findViewById( R.id.edit_query );
    assertEquals( View.VISIBLE, editQuery.getVisibility() );
    assertNotNull( editQuery.getDrawable() );
    // Without the dark toolbar theme the row does not get a ColorDrawable background, unlike the
    // white rows in the dark theme test.
    assertFalse( banana.getBackground() instanceof ColorDrawable );

    // The button copies the title into the query without sending accept.
    editQuery.performClick();
    assertEquals( "bangkok", searchView.getQuery().toString() );
    assertEquals( 0, events( "s1", "accept" ).size() );

    set( "s1", map( "proposals", asList( "cherry" ) ) );
    assertEquals( 1, searchView.getSuggestionsAdapter().getCount() );
    assertEquals( "cherry", text( row( searchView, 0 ), android.R.id.text1 ).getText().toString() );

    // Destroying the action removes its item from the toolbar menu.
    destroy( "s1" );
    assertEquals( 0, menu().size() );
  }

  @Test
  public void typingSubmittingAndTappingARowReachTheScript() {
    SearchView searchView = startSearch();
    set( "s1", map( "proposals", asList( "banana" ) ) );
    searchView.setIconified( false );
    AutoCompleteTextView field = ( AutoCompleteTextView )searchView.findViewById( R.id.search_src_text );

    field.setText( "ba" );
    field.onEditorAction( EditorInfo.IME_ACTION_SEARCH );
    // The listener is given null views and id 0, and a position of 0 is enough for it to pick
    // banana.
    field.getOnItemClickListener().onItemClick( null, null, 0, 0 );

    // Typing ba sends modify and submitting sends accept, both with ba; tapping the row then sends
    // modify and accept with banana.
    assertEquals( asList( map( "text", "ba" ), map( "text", "banana" ) ), events( "s1", "modify" ) );
    assertEquals( asList( map( "text", "ba" ), map( "text", "banana" ) ), events( "s1", "accept" ) );
  }

  @Test
  public void darkToolbarThemeGivesWhiteRowsWithBlackText() {
    SearchView searchView = startSearch();
    // The theme is applied after creation but before proposals are set, and rows made afterwards
    // take it up.
    activity.getTheme().applyStyle( R.style.Theme_Tabris_DarkToolbar, true );
    set( "s1", map( "proposals", asList( "banana" ) ) );

    View banana = row( searchView, 0 );
    assertEquals( Color.WHITE, ( ( ColorDrawable )banana.getBackground() ).getColor() );
    assertEquals( Color.BLACK, text( banana, android.R.id.text1 ).getCurrentTextColor() );
  }

  private SearchView startSearch() {
    start( EXAMPLE_APP );
    create( "s1", "tabris.SearchAction", map() );
    return ( SearchView )menu().getItem( 0 ).getActionView();
  }

  private Menu menu() {
    return ( ( Toolbar )activity.findViewById( R.id.toolbar ) ).getMenu();
  }

  private static View row( SearchView searchView, int position ) {
    return searchView.getSuggestionsAdapter().getView( position, null, searchView );
  }

  private static TextView text( View row, int id ) {
    return ( TextView )row.findViewById( id );
  }
}
