package app.ui.binding;

import B0.a_2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Holds a card with two images, a header row, a frame, an inner layout and a nested panel. b()
 * always returns root.
 */
public final class PanelCardBinding implements a_2 {
    public final FrameLayout frame;

    public final ScrollPanelBinding scrollPanel;

    public final ConstraintLayout root;

    public final CardRowBinding header;

    public final ConstraintLayout layout;

    public final ImageView imageOne;

    public final ImageView imageTwo;

    /**
     * The edit and share images become imageOne and imageTwo. The menu becomes header.
     */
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
    public View b() {
        return root;
    }
}
