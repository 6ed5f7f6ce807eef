/*
 * Holds a ConstraintLayout root, two images, a nested header row, a FrameLayout, an inner
 * ConstraintLayout and a nested ScrollPanelBinding; getRoot always returns root.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class PanelCardBinding implements ViewBinding {
    public final FrameLayout frame;

    public final ScrollPanelBinding scrollPanel;

    public final ConstraintLayout root;

    /**
     * A CardRowBinding, so header.getRoot casts by the kind it was created with and throws if that
     * kind does not match its root's class.
     */
    public final CardRowBinding header;

    public final ConstraintLayout layout;

    public final ImageView imageOne;

    public final ImageView imageTwo;

    public PanelCardBinding(ConstraintLayout rootView, ImageView edit,
            ImageView share, CardRowBinding menu,
            FrameLayout cropImage, ConstraintLayout cropImagePreview,
            ScrollPanelBinding cropImageBottomTabs) {
        this.root = rootView;
        this.imageOne = edit;
        this.imageTwo = share;
        this.header = menu;
        this.frame = cropImage;
        this.layout = cropImagePreview;
        this.scrollPanel = cropImageBottomTabs;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
