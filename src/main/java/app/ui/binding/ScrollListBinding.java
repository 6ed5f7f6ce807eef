/*
 * Pairs a ScrollView root with the FadingEdgeRecycler inside it. The root is stored as scrollView
 * and returned by getRoot, so the scroll view and the binding's root are the same object.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.galmefen.piano.keyboard.utils.ui.FadingEdgeRecycler;

import androidx.viewbinding.ViewBinding;

public final class ScrollListBinding implements ViewBinding {

  public final FadingEdgeRecycler recyclerView;
  public final ScrollView scrollView;

  public ScrollListBinding(@NonNull ScrollView rootView, @NonNull FadingEdgeRecycler recyclerView) {
    this.scrollView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return scrollView;
  }
}
