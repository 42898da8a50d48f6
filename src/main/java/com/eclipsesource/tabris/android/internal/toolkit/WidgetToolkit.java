/*
 * Holds the three registries that the operators share, plus three listener lists. Each fire method
 * loops over a copy of its list, so a listener may add or remove listeners while it is being
 * called without a ConcurrentModificationException. Key events stop at the first listener that
 * handles them. App-state and touch events reach every listener in the order they were added.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.eclipsesource.tabris.android.internal.toolkit.view.ITouchEvenListener;
import com.eclipsesource.tabris.client.core.ListenerRegistry;
import com.eclipsesource.tabris.client.core.ObjectRegistry;
import com.eclipsesource.tabris.client.core.OperatorRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity's registries, its main thread, and the app-state, key and touch events that it
 * hands on to the listeners.
 */
public class WidgetToolkit {

  private final OperatorRegistry operatorRegistry = new OperatorRegistry();
  private final ObjectRegistry objectRegistry = new ObjectRegistry();
  private final ListenerRegistry listenerRegistry = new ListenerRegistry();
  /**
   * Bound to the main looper, so posted work runs on the UI thread whichever thread builds the
   * toolkit.
   */
  private final Handler uiHandler = new Handler( Looper.getMainLooper() );
  /**
   * Plain lists: a listener added twice is called twice, and remove takes out only its first
   * entry.
   */
  private final List<IAppStateListener> appStateListeners = new ArrayList<>();
  /**
   * Key listeners can only be added; nothing here removes one.
   */
  private final List<IKeyEventListener> keyEventListeners = new ArrayList<>();
  private final List<ITouchEvenListener> touchEventListeners = new ArrayList<>();

  public OperatorRegistry getOperatorRegistry() {
    return operatorRegistry;
  }

  public ObjectRegistry getObjectRegistry() {
    return objectRegistry;
  }

  public ListenerRegistry getListenerRegistry() {
    return listenerRegistry;
  }

  /**
   * Posts the runnable to the main thread.
   */
  public void executeInUiThread( Runnable runnable ) {
    // The runnable runs later, not at once, even when called from the main thread.
    uiHandler.post( runnable );
  }

  public void addAppStateListener( IAppStateListener listener ) {
    appStateListeners.add( listener );
  }

  public void removeAppStateListener( IAppStateListener listener ) {
    appStateListeners.remove( listener );
  }

  public void addKeyEventListener( IKeyEventListener listener ) {
    keyEventListeners.add( listener );
  }

  public void addTouchEventListener( ITouchEvenListener listener ) {
    touchEventListeners.add( listener );
  }

  public void removeTouchEventListener( ITouchEvenListener listener ) {
    touchEventListeners.remove( listener );
  }

  public void fireAppStateChanged( AppState state, Intent intent ) {
    for( IAppStateListener listener : new ArrayList<>( appStateListeners ) ) {
      listener.stateChanged( state, intent );
    }
  }

  /**
   * Returns true when a listener handled the key.
   */
  public boolean fireKeyEvent( KeyEvent event ) {
    // Order matters: an earlier listener that returns true hides the key from the later ones. With
    // no listeners the answer is false, so the activity's default back handling runs.
    for( IKeyEventListener listener : new ArrayList<>( keyEventListeners ) ) {
      if( listener.onKeyEvent( event ) ) {
        return true;
      }
    }
    return false;
  }

  public void fireTouchEvent( MotionEvent event ) {
    for( ITouchEvenListener listener : new ArrayList<>( touchEventListeners ) ) {
      listener.onTouchEvent( event );
    }
  }
}
