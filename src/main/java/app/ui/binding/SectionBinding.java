/*
 * Holds a ConstraintLayout root and a nested ContentBinding; getRoot always returns root, and the
 * constructor does no lookups or checks.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class SectionBinding implements ViewBinding {
    public final ConstraintLayout root;

    public final ContentBinding controls;

    public SectionBinding(ConstraintLayout rootView, ContentBinding detailContent) {
        this.root = rootView;
        this.controls = detailContent;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
