/*
 * Stores the insets on the DrawerLayout it is attached to and records whether a top system inset
 * exists. The layout then draws if it has a top inset or a background. A new layout pass is
 * requested, and the system window insets are consumed so children do not receive them.
 */
package app.ui.drawer;

import android.view.View;
import android.view.WindowInsets;

import com.galmefen.piano.keyboard.utils.ui.lineardrawerlayout.DrawerLayout;

public final class DrawerInsetsListener implements View.OnApplyWindowInsetsListener {
  @Override
  public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
    DrawerLayout layout = (DrawerLayout) view;
    boolean hasTopInset = true;
    if (insets.getSystemWindowInsetTop() <= 0) {
      hasTopInset = false;
    }
    layout.lastInsets = insets;
    layout.hasTopInset = hasTopInset;
    layout.setWillNotDraw(!hasTopInset && layout.getBackground() == null);
    layout.requestLayout();
    return insets.consumeSystemWindowInsets();
  }
}
