/*
 * Holds an icon and a label under a ConstraintLayout root, along with a kind number; getRoot
 * returns root for every kind, so kind has no effect on it.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class LabeledIconBinding implements ViewBinding {
    public final ImageView icon;

    public final TextView label;

    @Override
    public View getRoot() {
        switch (this.kind) {
            case 0:
                return this.root;
            case 1:
                return this.root;
            default:
                return this.root;
        }
    }

    public final ConstraintLayout root;

    // Which layout this binding wraps.
    public final int kind;

    /**
     * type is stored only as kind. SelrovexEntryBinding.bind passes 2.
     */
    public LabeledIconBinding(ConstraintLayout rootView, ImageView songListButton,
            TextView artistNameText, int type) {
        this.kind = type;
        this.root = rootView;
        // The constructor's parameter names do not match the fields: songListButton becomes icon
        // and artistNameText becomes label.
        this.icon = songListButton;
        this.label = artistNameText;
    }
}
