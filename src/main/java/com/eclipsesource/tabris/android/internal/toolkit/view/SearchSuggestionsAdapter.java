/*
 * Adapts a cursor of search suggestions into rows of a SearchView dropdown. Each row shows the
 * suggest_text_1 value as its title and the optional suggest_text_2 value as its subtitle. An edit
 * icon copies the title into the search field without submitting it. Under the dark toolbar search
 * theme, rows get a white background with black title text.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.eclipsesource.tabris.client.core.util.StringUtil;

public class SearchSuggestionsAdapter extends CursorAdapter {

  /**
   * _id is required by CursorAdapter; the two text columns are the ones bindView reads.
   */
  static final String[] COLUMNS = { "_id", "suggest_text_1", "suggest_text_2"};

  private final SearchView searchView;
  private final Context context;

  public SearchSuggestionsAdapter(Context context, SearchView searchView) {
    // Starts with no cursor and without auto-requery, so rows appear only once a cursor is
    // supplied.
    super(context, null, false);
    this.context = context;
    this.searchView = ParamCheck.notNull(searchView, SearchView.class);
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    return LayoutInflater
                      .from(context)
                      .inflate(R.layout.abc_search_dropdown_item_icons_2line, parent, false);
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    int textColumn = cursor.getColumnIndex("suggest_text_1");
    String suggestedText = cursor.getString(textColumn);
    if (hasDarkSearchTheme()) {
      view.setBackgroundColor(context.getResources().getColor(android.R.color.white));
    }
    setupTitleText(view, suggestedText);
    setupSubtitleText(view, cursor);
    setupEditQueryView(view, suggestedText);
  }
  
  private void setupTitleText(View view, String suggestedText) {
    TextView text1 = (TextView) view.findViewById(android.R.id.text1);
    if (hasDarkSearchTheme()) {
      text1.setTextColor(context.getResources().getColor(android.R.color.black));
    }
    text1.setText(suggestedText);
  }

  private boolean hasDarkSearchTheme() {
    // Compares the resource id of the theme's searchViewTheme attribute with the dark toolbar
    // style. Any other theme keeps the layout's own colours.
    return ThemeUtil.getAttrResId(context, R.attr.searchViewTheme) == R.style.Tabris_Toolbar_Dark;
  }

  private void setupSubtitleText(View view, Cursor cursor) {
    TextView tv = (TextView) view.findViewById(android.R.id.text2);
    int textColumn = cursor.getColumnIndex("suggest_text_2");
    String text2 = cursor.getString(textColumn);
    // An empty or missing subtitle sets the view to GONE so the row collapses to one line. Both
    // branches set visibility because rows are recycled.
    if (StringUtil.hasContent(text2)) {
      tv.setVisibility(View.VISIBLE);
      tv.setText(text2);
    } else {
      tv.setVisibility(View.GONE);
    }
    
  }

  private void setupEditQueryView(View view, final String suggestion) {
    ImageView editQueryView = (ImageView) view.findViewById(R.id.edit_query);
    editQueryView.setVisibility(View.VISIBLE);
    editQueryView.setImageResource(ThemeUtil.getAttrResId(context, R.attr.searchViewEditQuery));
    // Captures the suggestion for this binding; a recycled row gets a new listener on its next
    // bindView.
    editQueryView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        searchView.setQuery(suggestion, false);
      }
    });
  }
}
