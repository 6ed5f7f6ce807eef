/*
 * Holds a FrameLayout root with a label, a second FrameLayout and a nested ScrollPanelBinding;
 * getRoot always returns frame.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class FrameRowBinding implements ViewBinding {
    public final FrameLayout frame;

    public final TextView label;

    public final FrameLayout secondaryFrame;

    /**
     * A nested binding, so its own getRoot cast depends on the kind it was built with, not on this
     * class.
     */
    public final ScrollPanelBinding scroll;

    public FrameRowBinding(FrameLayout rootView, TextView pageTitle,
            ScrollPanelBinding sectionItemContent, FrameLayout sectionItemRoot) {
        this.frame = rootView;
        this.label = pageTitle;
        this.scroll = sectionItemContent;
        this.secondaryFrame = sectionItemRoot;
    }

    @Override
    public View getRoot() {
        return frame;
    }
}
