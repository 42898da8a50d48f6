/*
 * Create builds the search view and menu item, hooks both listeners, registers the item under the
 * target id and applies the first properties. Set applies later properties, and destroy removes
 * the item from the menu before unregistering it. The menu item, not the search view, is the
 * registered object, so lookups and events go through it and the view is reached as its action
 * view. Only "proposals" is read; any other property is ignored.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import android.database.Cursor;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.view.SearchProposalsCursor;
import com.eclipsesource.tabris.android.internal.toolkit.view.SearchSuggestionsAdapter;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.SetOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

/**
 * Operator for "tabris.SearchAction" objects: an item of the toolbar's menu whose action view is a
 * search view; "proposals" become the rows of its suggestions. The query is sent as "modify" while
 * it changes and as "accept" when it is submitted, also by tapping a row.
 */
public class SearchActionOperator extends AbstractAndroidOperator {

  public static final String TYPE = "tabris.SearchAction";

  public SearchActionOperator( TabrisActivity activity ) {
    super( activity );
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create( CreateOperation operation ) {
    ValidationUtil.validateCreateOperation( operation );
    Toolbar toolbar = getToolbar();
    // The view is built with the toolbar's context, so it takes the toolbar's theme.
    final SearchView searchView = new SearchView( toolbar.getContext() );
    searchView.setSuggestionsAdapter( new SearchSuggestionsAdapter( getActivity(), searchView ) );
    // A freshly generated id keeps items apart, so destroy can remove exactly this one.
    final MenuItem item = toolbar.getMenu().add( Menu.NONE, View.generateViewId(), Menu.NONE, "" );
    // Always shown on the toolbar, never moved into the overflow menu.
    item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
    item.setActionView( searchView );
    searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit( String query ) {
        // The remote object is looked up on each event rather than kept, because the item is
        // registered only after these listeners are set.
        getActivity().getRemoteObject( item ).notify( "accept", "text", query );
        // Returning false lets the search view go on with its own submit handling.
        return false;
      }

      @Override
      public boolean onQueryTextChange( String newText ) {
        getActivity().getRemoteObject( item ).notify( "modify", "text", newText );
        return false;
      }
    } );
    searchView.setOnSuggestionListener( new SearchView.OnSuggestionListener() {
      @Override
      public boolean onSuggestionSelect( int position ) {
        return false;
      }

      @Override
      public boolean onSuggestionClick( int position ) {
        // Once proposals are set, this is the SearchProposalsCursor that applyProperties installed
        // last.
        Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
        cursor.moveToPosition( position );
        // Setting the query with submit true sends the row's text through onQueryTextSubmit, so a
        // tapped row reaches the script as "accept".
        searchView.setQuery( cursor.getString( cursor.getColumnIndex( "suggest_text_1" ) ), true );
        // True tells the search view the click is handled, so it skips its own suggestion
        // handling.
        return true;
      }
    } );
    getObjectRegistry().register( operation.getTarget(), item, TYPE );
    applyProperties( item, operation.getProperties() );
  }

  @Override
  public void set( SetOperation operation ) {
    ValidationUtil.validateSetOperation( operation );
    applyProperties( findObjectById( operation.getTarget(), MenuItem.class ), operation.getProperties() );
  }

  private void applyProperties( MenuItem item, Properties properties ) {
    // Only keys that are present act, so a set without "proposals" leaves the rows as they were.
    if( properties.hasProperty( "proposals" ) ) {
      SearchView searchView = ( SearchView )item.getActionView();
      // Each set replaces all rows, and changeCursor closes the previous cursor.
      SearchProposalsCursor cursor = new SearchProposalsCursor( properties.getList( "proposals", Object.class ) );
      searchView.getSuggestionsAdapter().changeCursor( cursor );
    }
  }

  @Override
  public void destroy( DestroyOperation operation ) {
    ValidationUtil.validateDestroyOperation( operation );
    MenuItem item = findObjectById( operation.getTarget(), MenuItem.class );
    // The item is removed by its generated id before the registry entry goes, since the lookup
    // above needs it still registered.
    getToolbar().getMenu().removeItem( item.getItemId() );
    super.destroy( operation );
  }

  private Toolbar getToolbar() {
    // Create and destroy both rely on a Toolbar with id toolbar in the activity's layout.
    return ( Toolbar )getActivity().findViewById( R.id.toolbar );
  }
}
