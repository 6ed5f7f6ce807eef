/*
 * Wraps a caption layout: a ConstraintLayout root and its label TextView, plus a kind number taken
 * from the constructor.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class CaptionBinding implements ViewBinding {
    // Which layout this binding wraps.
    public final int kind;
    public final TextView label;

    public final ConstraintLayout root;

    @Override
    public View getRoot() {
        // Every kind, 0 or otherwise, returns the same root, so kind has no effect on the result
        // here.
        switch (this.kind) {
            case 0:
                return this.root;
            default:
                return this.root;
        }
    }

    public CaptionBinding(ConstraintLayout rootView, TextView songNameView, int type) {
        this.kind = type;
        this.root = rootView;
        this.label = songNameView;
    }
}
