/*
 * Holds a ConstraintLayout root, an inner ConstraintLayout content area and a LinearLayout footer,
 * each stored exactly as passed. getRoot returns the outer root, not contentLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;

public final class TwoPanelBinding implements ViewBinding {

  public final ConstraintLayout contentLayout;
  public final LinearLayout footer;
  public final ConstraintLayout root;

  public TwoPanelBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contentLayout, @NonNull LinearLayout footer) {
    this.root = rootView;
    this.contentLayout = contentLayout;
    this.footer = footer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }
}
