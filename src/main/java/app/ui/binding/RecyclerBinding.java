/*
 * Bundles a ConstraintLayout root with its divider view and RecyclerView list so callers reach
 * them directly. getRoot returns the ConstraintLayout passed as rootView.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;

public final class RecyclerBinding implements ViewBinding {

  public final View divider;
  public final RecyclerView list;
  public final ConstraintLayout root;

  public RecyclerBinding(@NonNull ConstraintLayout rootView, @NonNull View divider, @NonNull RecyclerView list) {
    this.root = rootView;
    this.divider = divider;
    this.list = list;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }
}
