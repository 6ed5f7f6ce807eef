/*
 * Pairs a row's root ViewGroup with two child views; getRoot casts that root to the container
 * class that matches kind.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class CardRowBinding implements ViewBinding {
    public final View first;

    public final View second;
    // Which layout this binding wraps; decides the root's type in b().
    public final int kind;

    @Override
    public View getRoot() {
        // Kind 0 casts to LinearLayout, 1 and 2 to ConstraintLayout, any other value to
        // FrameLayout; a mismatched root fails here with ClassCastException.
        switch (this.kind) {
            case 0:
                return (LinearLayout) this.group;
            case 1:
                return (ConstraintLayout) this.group;
            case 2:
                return (ConstraintLayout) this.group;
            default:
                return (FrameLayout) this.group;
        }
    }

    public final ViewGroup group;

    /**
     * No type check happens here; DonutPanelBinding passes kind 1 with a ConstraintLayout.
     */
    public CardRowBinding(ViewGroup rootView, View songListButton,
            View artistNameText, int type) {
        this.kind = type;
        this.group = rootView;
        this.first = songListButton;
        this.second = artistNameText;
    }
}
