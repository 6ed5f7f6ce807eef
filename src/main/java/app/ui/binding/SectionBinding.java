package app.ui.binding;

import B0.a_2;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Pairs a ConstraintLayout root with its wrapped detail content.
 */
public final class SectionBinding implements a_2 {
    public final ConstraintLayout root;

    public final ContentBinding controls;

    public SectionBinding(ConstraintLayout rootView, ContentBinding detailContent) {
        this.root = rootView;
        this.controls = detailContent;
    }

    @Override
    public View b() {
        return root;
    }
}
