/*
 * Holds direct references to the views of one action row so callers reach them without lookups.
 * The constructor receives every view already resolved and stores each in a public final field,
 * and getRoot hands back the outer FrameLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;

public final class ActionRowBinding implements ViewBinding {

  public final ConstraintLayout layout;
  public final FrameLayout container;
  public final FrameLayout root;
  public final ImageView arrowView;
  public final ImageView closeView;
  public final ImageView iconView;
  /**
   * These are nested bindings for sub-layouts inside the row. The row keeps the binding objects
   * rather than their roots, so callers reach those children through them.
   */
  public final ModeBinding contentBinding;
  public final PianistLevelBinding pianistLevelBinding;
  public final SwitchCompat switchView;
  public final TextView subtitleView;
  public final TextView titleView;

  /**
   * Argument order differs from field order: the first argument becomes root, while container and
   * layout come near the end, so callers must match positions carefully.
   */
  public ActionRowBinding(@NonNull FrameLayout rootView, @NonNull ImageView iconView, @NonNull SwitchCompat switchView, @NonNull ImageView arrowView, @NonNull ImageView closeView, @NonNull TextView titleView, @NonNull TextView subtitleView, @NonNull FrameLayout container, @NonNull ConstraintLayout layout, @NonNull ModeBinding contentBinding, @NonNull PianistLevelBinding pianistLevelBinding) {
    this.root = rootView;
    this.iconView = iconView;
    this.arrowView = arrowView;
    this.closeView = closeView;
    this.container = container;
    this.contentBinding = contentBinding;
    this.pianistLevelBinding = pianistLevelBinding;
    this.layout = layout;
    this.subtitleView = subtitleView;
    this.switchView = switchView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }
}
