package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.database.MatrixCursor;

import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.List;

/**
 * The rows that a SearchSuggestionsAdapter shows for the proposals: one a proposal, without a
 * second line.
 */
public class SearchProposalsCursor extends MatrixCursor {

  public SearchProposalsCursor( List<String> proposals ) {
    super( SearchSuggestionsAdapter.COLUMNS, ParamCheck.notNull( proposals, "proposals" ).size() );
    for( int i = 0; i < proposals.size(); i++ ) {
      addRow( new Object[] { i, proposals.get( i ), null } );
    }
  }
}
