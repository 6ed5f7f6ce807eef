/*
 * Extends margin layout params with per-child drawer fields. gravity and weight start at 0, while
 * isDecor and openState keep Java defaults until assigned. Each constructor only forwards to the
 * matching MarginLayoutParams constructor.
 */
package app.ui.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class DrawerLayoutParams extends ViewGroup.MarginLayoutParams {
  public int gravity = 0;
  public boolean isDecor;
  public int openState;
  public float weight = 0.0f;

  public DrawerLayoutParams(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  public DrawerLayoutParams(ViewGroup.LayoutParams layoutParams) {
    super(layoutParams);
  }

  public DrawerLayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams) {
    super(marginLayoutParams);
  }

  public DrawerLayoutParams(int i, int i2) {
    super(i, i2);
  }
}
