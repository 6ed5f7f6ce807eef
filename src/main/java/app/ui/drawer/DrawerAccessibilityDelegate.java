/*
 * Edits a view's accessibility data according to a mode fixed at construction, so one instance
 * serves one behavior. Each branch of d first passes the node to the View.AccessibilityDelegate
 * read from field a, then edits it. Mode 0 clears the parent of views not important for
 * accessibility. Mode 1 presents a NestedScrollView as a scrollable ScrollView, modes 2 and
 * default drop collection info, and mode 3 marks the node not scrollable. In c and g only mode 1
 * adds work: it fills scroll values into events and runs page scroll actions itself when the
 * superclass leaves them unhandled.
 */
package app.ui.drawer;

import R.g_2;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.view.W_2;
import androidx.core.view.b_2;
import androidx.core.widget.NestedScrollView;

import com.galmefen.piano.keyboard.utils.ui.lineardrawerlayout.DrawerLayout;

import java.util.WeakHashMap;

public final class DrawerAccessibilityDelegate extends b_2 {
  public final int mode;

  public DrawerAccessibilityDelegate(int i) {
    this.mode = i;
  }

  @Override
  public final void d(View view, g_2 accessibilityNodeInfoCompat) {
    int i;
    View.AccessibilityDelegate originalDelegate = this.a;
    switch (mode) {
      case 0:
        AccessibilityNodeInfo accessibilityNodeInfo = accessibilityNodeInfoCompat.a;
        originalDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
        int[] iArr = DrawerLayout.LAYOUT_ATTRS;
        WeakHashMap weakHashMap = W_2.a;
        // The values 2 and 4 are View.IMPORTANT_FOR_ACCESSIBILITY_NO and
        // IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS. For either one, the node's parent is
        // cleared.
        if (!(view.getImportantForAccessibility() != 4 && view.getImportantForAccessibility() != 2)) {
          accessibilityNodeInfo.setParent(null);
        }
        return;
      case 1:
        AccessibilityNodeInfo accessibilityNodeInfo2 = accessibilityNodeInfoCompat.a;
        originalDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo2);
        NestedScrollView nestedScrollView = (NestedScrollView) view;
        accessibilityNodeInfoCompat.i(ScrollView.class.getName());
        // A scroll range of 0 means the content fits, so the node gets no scroll state or actions.
        // A disabled view likewise gets none.
        if (nestedScrollView.isEnabled() && (i = nestedScrollView.getScrollRange()) > 0) {
          accessibilityNodeInfo2.setScrollable(true);
          // The first pair is added only when scrolled past the top, and the second only when
          // below the range limit. For example, with range 300 and scrollY 300, only the first
          // pair is added.
          if (nestedScrollView.getScrollY() > 0) {
            accessibilityNodeInfoCompat.b(R.d_2.i);
            accessibilityNodeInfoCompat.b(R.d_2.m);
          }
          if (nestedScrollView.getScrollY() < i) {
            accessibilityNodeInfoCompat.b(R.d_2.h);
            accessibilityNodeInfoCompat.b(R.d_2.n);
            return;
          }
          return;
        }
        return;
      case 2:
        AccessibilityNodeInfo accessibilityNodeInfo3 = accessibilityNodeInfoCompat.a;
        originalDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo3);
        accessibilityNodeInfo3.setCollectionInfo(null);
        return;
      case 3:
        AccessibilityNodeInfo accessibilityNodeInfo4 = accessibilityNodeInfoCompat.a;
        originalDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo4);
        accessibilityNodeInfo4.setScrollable(false);
        return;
      default:
        AccessibilityNodeInfo accessibilityNodeInfo5 = accessibilityNodeInfoCompat.a;
        originalDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo5);
        accessibilityNodeInfo5.setCollectionInfo(null);
        return;
    }
  }

  @Override
  public void c(View view, AccessibilityEvent accessibilityEvent) {
    switch (mode) {
      case 1:
        super.c(view, accessibilityEvent);
        NestedScrollView nestedScrollView = (NestedScrollView) view;
        accessibilityEvent.setClassName(ScrollView.class.getName());
        // This reports scrollable only when content extends beyond the viewport, matching the node
        // built in d.
        accessibilityEvent.setScrollable(nestedScrollView.getScrollRange() > 0);
        accessibilityEvent.setScrollX(nestedScrollView.getScrollX());
        accessibilityEvent.setScrollY(nestedScrollView.getScrollY());
        accessibilityEvent.setMaxScrollX(nestedScrollView.getScrollX());
        accessibilityEvent.setMaxScrollY(nestedScrollView.getScrollRange());
        return;
      default:
        super.c(view, accessibilityEvent);
        return;
    }
  }

  @Override
  public boolean g(View view, int i, Bundle bundle) {
    switch (mode) {
      case 1:
        // The superclass gets the first chance. The page-scroll logic below runs only when the
        // superclass reports the action unhandled.
        boolean pageScroller = super.g(view, i, bundle);
        if (pageScroller) {
          return pageScroller;
        }
        NestedScrollView nestedScrollView = (NestedScrollView) view;
        if (!nestedScrollView.isEnabled()) {
          return false;
        }
        int height = nestedScrollView.getHeight();
        Rect rect = new Rect();
        // With no transform and some part on screen, the page size uses the visible height instead
        // of the full height, so a view clipped by its parent pages by what is actually shown.
        if (nestedScrollView.getMatrix().isIdentity() && nestedScrollView.getGlobalVisibleRect(rect)) {
          height = rect.height();
        }
        // ACTION_SCROLL_FORWARD (4096) skips this block and falls through to the forward scroll
        // below, as does 16908346. ACTION_SCROLL_BACKWARD (8192) and 16908344 scroll back, and any
        // other action returns false.
        if (i != 4096) {
          // 16908344: accessibilityActionScrollUp
          if (i == 8192 || i == 16908344) {
            int i2 = (height - nestedScrollView.getPaddingBottom()) - nestedScrollView.getPaddingTop();
            // For example, a visible height of 800 with 20 padding at top and bottom gives a page
            // of 760. From scrollY 500 the target is max(500-760, 0) = 0, and at scrollY 0 the
            // target equals the current value, so false is returned.
            int max = Math.max(nestedScrollView.getScrollY() - i2, 0);
            if (max == nestedScrollView.getScrollY()) {
              return false;
            }
            // u is given offsets from the current position rather than absolute coordinates; the x
            // offset brings scrollX back to 0.
            nestedScrollView.u(0 - nestedScrollView.getScrollX(), max - nestedScrollView.getScrollY(), true);
            return true;
          }
          // 16908346: accessibilityActionScrollDown
          if (i != 16908346) {
            return false;
          }
        }
        int i3 = (height - nestedScrollView.getPaddingBottom()) - nestedScrollView.getPaddingTop();
        // The forward target is clamped to the scroll range. With range 1000, scrollY 600 and a
        // page of 760, the target becomes 1000, and once scrollY is 1000 the action returns false.
        int min = Math.min(nestedScrollView.getScrollY() + i3, nestedScrollView.getScrollRange());
        if (min == nestedScrollView.getScrollY()) {
          return false;
        }
        nestedScrollView.u(0 - nestedScrollView.getScrollX(), min - nestedScrollView.getScrollY(), true);
        return true;
      default:
        return super.g(view, i, bundle);
    }
  }
}
