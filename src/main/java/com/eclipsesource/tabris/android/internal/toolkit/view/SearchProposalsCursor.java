package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.database.MatrixCursor;

import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.List;

/**
 * The rows that a SearchSuggestionsAdapter shows for the proposals: one a proposal, either a string
 * or properties whose "title" is the row's text and whose "subtitle" is its second line.
 */
public class SearchProposalsCursor extends MatrixCursor {

  public SearchProposalsCursor( List<Object> proposals ) {
    // The row capacity is the number of proposals.
    super( SearchSuggestionsAdapter.COLUMNS, ParamCheck.notNull( proposals, "proposals" ).size() );
    for( int i = 0; i < proposals.size(); i++ ) {
      Object proposal = proposals.get( i );
      if( proposal instanceof Properties ) {
        Properties properties = ( Properties )proposal;
        // The first column holds the proposal's index in the list, so the third proposal gets 2.
        addRow( new Object[] { i, properties.getString( "title" ),
                               properties.getString( "subtitle" ) } );
      } else {
        // Anything that is not Properties is used as the row's text as it is, with no subtitle.
        addRow( new Object[] { i, proposal, null } );
      }
    }
  }
}
