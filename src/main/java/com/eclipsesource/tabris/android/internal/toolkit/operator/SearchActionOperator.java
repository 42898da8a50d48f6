package com.eclipsesource.tabris.android.internal.toolkit.operator;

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
 * search view; "proposals" become the rows of its suggestions.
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
    SearchView searchView = new SearchView( toolbar.getContext() );
    searchView.setSuggestionsAdapter( new SearchSuggestionsAdapter( getActivity(), searchView ) );
    MenuItem item = toolbar.getMenu().add( Menu.NONE, View.generateViewId(), Menu.NONE, "" );
    item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
    item.setActionView( searchView );
    getObjectRegistry().register( operation.getTarget(), item, TYPE );
    applyProperties( item, operation.getProperties() );
  }

  @Override
  public void set( SetOperation operation ) {
    ValidationUtil.validateSetOperation( operation );
    applyProperties( findObjectById( operation.getTarget(), MenuItem.class ), operation.getProperties() );
  }

  private void applyProperties( MenuItem item, Properties properties ) {
    if( properties.hasProperty( "proposals" ) ) {
      SearchView searchView = ( SearchView )item.getActionView();
      SearchProposalsCursor cursor = new SearchProposalsCursor( properties.getList( "proposals", String.class ) );
      searchView.getSuggestionsAdapter().changeCursor( cursor );
    }
  }

  @Override
  public void destroy( DestroyOperation operation ) {
    ValidationUtil.validateDestroyOperation( operation );
    MenuItem item = findObjectById( operation.getTarget(), MenuItem.class );
    getToolbar().getMenu().removeItem( item.getItemId() );
    super.destroy( operation );
  }

  private Toolbar getToolbar() {
    return ( Toolbar )getActivity().findViewById( R.id.toolbar );
  }
}
