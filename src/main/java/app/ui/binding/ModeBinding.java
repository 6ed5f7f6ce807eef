/*
 * Wraps several layout variants behind one type. Each constructor fixes mode and fills the shared
 * fields textView, view and extra, whose contents differ by variant. getRoot casts rootLayout back
 * to FrameLayout for mode 3 and to ConstraintLayout otherwise.
 */
package app.ui.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;

public final class ModeBinding implements ViewBinding {

  /**
   * This is typed as Object because variants store different things here: a View, a
   * DonutPanelBinding, or the message TextView.
   */
  public final Object extra;
  // Selects which layout variant this binding wraps; 3 is the FrameLayout-rooted one.
  public final int mode;
  public final ViewGroup rootLayout;
  public final TextView textView;
  public final View view;

  /**
   * The caller supplies the mode as ordinal. Because getRoot casts to FrameLayout when mode is 3,
   * passing 3 with this ConstraintLayout root makes getRoot throw ClassCastException.
   */
  public ModeBinding(ConstraintLayout rootLayout, TextView textView, View view, View extra, int ordinal) {
    this.mode = ordinal;
    this.rootLayout = rootLayout;
    this.textView = textView;
    this.view = view;
    this.extra = extra;
  }

  public ModeBinding(FrameLayout rootLayout, DonutPanelBinding extra, TextView textView, ImageView view) {
    this.mode = 3;
    this.rootLayout = rootLayout;
    this.extra = extra;
    this.textView = textView;
    this.view = view;
  }

  public ModeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView progress, @NonNull TextView title, @NonNull TextView message) {
    this.mode = 1;
    this.rootLayout = rootView;
    this.view = progress;
    this.textView = title;
    this.extra = message;
  }

  @Override
  @NonNull
  public View getRoot() {
    switch (mode) {
      case 3:
        return (FrameLayout) rootLayout;
      default:
        return (ConstraintLayout) rootLayout;
    }
  }
}
