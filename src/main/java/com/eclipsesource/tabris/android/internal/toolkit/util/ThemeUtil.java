package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.content.Context;
import android.util.TypedValue;

public class ThemeUtil {

  /**
   * The id of the resource that the context's theme gives the attribute, 0 when it gives none.
   */
  public static int getAttrResId( Context context, int attr ) {
    TypedValue value = new TypedValue();
    // Passing true resolves references, so the final resource id is returned, not an intermediate
    // reference.
    context.getTheme().resolveAttribute( attr, value, true );
    return value.resourceId;
  }

  private ThemeUtil() {
  }
}
