/*
 * A plain holder for a page's state, with a getter and a setter for each field. It checks nothing,
 * so each field stays null or false until it is set. UI reads the view to stack the pages and the
 * title to label the toolbar.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.view.View;

import java.util.List;

/**
 * What a "tabris.Page" holds: the id of its UI, the view that it shows, and its title, image,
 * styles and topLevel flag.
 */
public class UIPage {

  /**
   * The id of the UI this page belongs to, kept as an id rather than as a reference.
   */
  private String parentId;
  private View view;
  private boolean topLevel;
  private List<String> styles;
  private List<Object> image;
  private String title;

  public String getParentId() {
    return parentId;
  }

  public void setParentId( String parentId ) {
    this.parentId = parentId;
  }

  public View getView() {
    return view;
  }

  public void setView( View view ) {
    this.view = view;
  }

  public boolean isTopLevel() {
    return topLevel;
  }

  public void setTopLevel( boolean topLevel ) {
    this.topLevel = topLevel;
  }

  public List<String> getStyles() {
    return styles;
  }

  public void setStyles( List<String> styles ) {
    this.styles = styles;
  }

  public List<Object> getImage() {
    return image;
  }

  public void setImage( List<Object> image ) {
    this.image = image;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle( String title ) {
    this.title = title;
  }
}
