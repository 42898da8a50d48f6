package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;

/**
 * Static helpers only; the private constructor stops instances from being created.
 */
public class ColorUtil {

  /**
   * Tints the view's background with the color given as [red, green, blue, alpha], each 0 to 255;
   * null clears the tint.
   */
  public static void applyBackgroundColorFilter( View view, List<Integer> rgba ) {
    Drawable background = view.getBackground();
    // A view without a background drawable is left untouched, even when a color is given.
    if( background != null ) {
      if( rgba == null ) {
        background.clearColorFilter();
      } else {
        // [0, 0, 255, 255] gives opaque blue, 0xFF0000FF.
        int color = Color.argb( rgba.get( 3 ), rgba.get( 0 ), rgba.get( 1 ), rgba.get( 2 ) );
        // SRC_ATOP paints only over the drawable's existing pixels, so the background keeps its
        // shape and transparency.
        background.setColorFilter( color, PorterDuff.Mode.SRC_ATOP );
      }
    }
  }

  private ColorUtil() {
  }
}
