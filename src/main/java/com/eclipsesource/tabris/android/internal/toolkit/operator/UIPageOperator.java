/*
 * Handles create, set, get and destroy messages for pages by keeping UIPage objects in the object
 * registry and linking each one to the UI object named by its "parent" property. Create builds the
 * page from the parent id, content view, top-level flag, styles and image, then applies title and
 * image through the shared setter path. It then registers the page under the operation target and
 * adds it to its UI. Later set operations change only title and image, and each of these refreshes
 * the UI toolbar. Destroy removes the page from its UI before unregistering it.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import android.view.View;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.view.UI;
import com.eclipsesource.tabris.android.internal.toolkit.view.UIPage;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.SetOperation;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

public class UIPageOperator extends AbstractAndroidOperator {

  public static final String TYPE = "tabris.Page";

  public UIPageOperator( TabrisActivity activity ) {
    super( activity );
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create( CreateOperation operation ) {
    ValidationUtil.validateCreateOperation( operation );
    Properties properties = operation.getProperties();
    ParamCheck.notNull( properties, Properties.class );
    UIPage page = createPage( properties );
    // Registration happens after the page is fully configured, so the UI receives a page whose
    // parent id, view and title are already set.
    registerPage( operation, page );
  }

  private UIPage createPage( Properties properties ) {
    UIPage page = new UIPage();
    // The initial properties must come first: applyProperties calls findUi, which reads the parent
    // id set here, so the reverse order would look up the UI without an id.
    applyInitialProperties( page, properties );
    applyProperties( page, properties );
    return page;
  }

  private void registerPage( CreateOperation operation, UIPage page ) {
    getObjectRegistry().register( operation.getTarget(), page, operation.getType() );
    findUi( page ).addPage( page );
  }

  private void applyInitialProperties( UIPage page, Properties properties ) {
    // The control id is resolved through the registry to an existing View, so the content widget
    // must be created before this page.
    page.setParentId( properties.getStringChecked( "parent" ) );
    page.setView( findObjectById( properties.getStringChecked( "control" ),
                                  View.class ) );
    page.setTopLevel( properties.getBooleanSafe( "topLevel" ) );
    page.setStyles( properties.getList( "style", String.class ) );
    // The image is set again in applyProperties below, and that second pass also refreshes the
    // toolbar.
    page.setImage( properties.getList( "image", Object.class ) );
  }

  @Override
  public void destroy( DestroyOperation operation ) {
    ValidationUtil.validateDestroyOperation( operation );
    UIPage page = findObjectById( operation.getTarget(), UIPage.class );
    // The page is looked up first so that its parent id can still find the UI before the registry
    // entry is dropped.
    findUi( page ).removePage( page );
    getObjectRegistry().unregister( operation.getTarget() );
  }

  @Override
  public void set( SetOperation operation ) {
    ValidationUtil.validateSetOperation( operation );
    UIPage page = findObjectById( operation.getTarget(), UIPage.class );
    applyProperties( page, operation.getProperties() );
  }

  private void applyProperties( UIPage page, Properties properties ) {
    setTitle( page, properties );
    setImage( page, properties );
  }

  private void setTitle( UIPage page, Properties properties ) {
    // Only a title present in the map is applied, so a set without it keeps the current title and
    // skips the toolbar refresh.
    if( properties.hasProperty( "title" ) ) {
      page.setTitle( properties.getString( "title" ) );
      findUi( page ).updateToolbar();
    }
  }

  private void setImage( UIPage page, Properties properties ) {
    if( properties.hasProperty( "image" ) ) {
      page.setImage( properties.getList( "image", Object.class ) );
      findUi( page ).updateToolbar();
    }
  }

  /**
   * Resolves the parent id stored at create time, so the lookup needs that UI to still be
   * registered.
   */
  private UI findUi( UIPage page ) {
    return findObjectById( page.getParentId(), UI.class );
  }

  @Override
  public Object get( String target, String property ) {
    ParamCheck.notNull( target, "target" );
    ParamCheck.notNull( property, "property" );
    UIPage uiPage = findObjectById( target, UIPage.class );
    Object result;
    switch( property ) {
      case "title":
        result = uiPage.getTitle();
        break;
      case "image":
        result = uiPage.getImage();
        break;
      case "style":
        result = uiPage.getStyles();
        break;
      case "topLevel":
        result = uiPage.isTopLevel();
        break;
      default:
        result = super.get( target, property );
        break;
    }
    return result;
  }
}
