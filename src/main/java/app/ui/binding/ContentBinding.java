/*
 * Wraps a ConstraintLayout root with an int mode tag. The static bind methods look up required
 * children by resource ID and throw NullPointerException naming the missing resource. Otherwise
 * they build the binding with a fixed mode: 3 from bind and 6 from bindWithProgress, while the
 * three-argument constructor sets 5. The children that are found are checked but not kept.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.core.DisplayUtils;
import androidx.viewbinding.ViewBinding;

public final class ContentBinding implements ViewBinding {

  public final int mode;
  public final ConstraintLayout root;

  public ContentBinding(@NonNull ConstraintLayout rootView, int mode) {
    this.mode = mode;
    this.root = rootView;
  }

  public ContentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView, @NonNull TextView textView) {
    this.mode = 5;
    this.root = rootView;
  }

  @NonNull
  public static ContentBinding bind(@NonNull View rootView) {
    // The cast runs before the lookup, so a root that is not a ConstraintLayout fails with
    // ClassCastException before any missing-view check.
    ConstraintLayout rootLayout = (ConstraintLayout) rootView;
    TextView title = (TextView) DisplayUtils.findChildViewById(rootView, 2131362572);
    if (title != null) {
      return new ContentBinding(rootLayout, 3);
    }
    String resourceName = rootView.getResources().getResourceName(2131362572);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @NonNull
  public static ContentBinding bindWithProgress(@NonNull View rootView) {
    TextView textView;
    ProgressBar progress;
    // id always holds the ID being looked up, so the exception below names the first required
    // child that is absent: the text view if it is missing, otherwise the progress bar.
    int id = 2131362390;
    textView = (TextView) DisplayUtils.findChildViewById(rootView, 2131362390);
    if (textView != null) {
      id = 2131362781;
      progress = (ProgressBar) DisplayUtils.findChildViewById(rootView, 2131362781);
      if (progress != null) {
        return new ContentBinding((ConstraintLayout) rootView, 6);
      }
    }
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @Override
  @NonNull
  public View getRoot() {
    switch (mode) {
      default:
        return root;
    }
  }
}
