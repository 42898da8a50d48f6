/*
 * Keeps the activity's pages as a stack, where the page added last is the top. addPage hides the
 * previous top page, then adds the new page's view to the display and shows it. removePage takes
 * the page's view out and shows whichever page is then on top. After either operation the toolbar
 * title follows the top page, and updateToolbar can also be called on its own.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity's pages, stacked in its display area: only the page on top is shown, and the
 * toolbar carries its title.
 */
public class UI {

  private final ViewGroup display;
  private final Toolbar toolbar;
  private final List<UIPage> pages = new ArrayList<>();

  public UI( TabrisActivity activity ) {
    ParamCheck.notNull( activity, TabrisActivity.class );
    // Both views are found in the activity's layout, so the UI has to be built after that layout
    // is set.
    display = ( ViewGroup )activity.findViewById( R.id.display );
    toolbar = ( Toolbar )activity.findViewById( R.id.toolbar );
  }

  public void addPage( UIPage page ) {
    UIPage below = getTopPage();
    if( below != null ) {
      below.getView().setVisibility( View.GONE );
    }
    pages.add( page );
    page.getView().setVisibility( View.VISIBLE );
    display.addView( page.getView() );
    updateToolbar();
  }

  public void removePage( UIPage page ) {
    // Removing a page that is not on top leaves the visible top page as it is; only the removed
    // page's view leaves the display.
    pages.remove( page );
    display.removeView( page.getView() );
    UIPage top = getTopPage();
    if( top != null ) {
      top.getView().setVisibility( View.VISIBLE );
    }
    updateToolbar();
  }

  public void updateToolbar() {
    UIPage top = getTopPage();
    // When no pages are left, the title is cleared.
    toolbar.setTitle( top == null ? null : top.getTitle() );
  }

  private UIPage getTopPage() {
    return pages.isEmpty() ? null : pages.get( pages.size() - 1 );
  }
}
