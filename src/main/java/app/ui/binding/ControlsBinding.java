/*
 * Binds an already inflated layout whose root is a FrameLayout, looking up seven required child
 * views by ID and keeping them in fields. bind walks the IDs in a fixed order, stops at the first
 * one that is absent and throws, naming it. The constructor itself does no lookups, so it can also
 * be given views found by other means.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ControlsBinding implements ViewBinding {
    public final ConstraintLayout layout;

    public final FrameLayout root;

    public final ImageView imageFour;

    public final ImageView imageOne;

    public final ImageView imageThree;

    public final ImageView imageTwo;

    public final TextView textTwo;

    public final TextView titleView;

    public ControlsBinding(FrameLayout rootView, ConstraintLayout menuDonut,
            TextView menuDonutIndicatorBlock, ImageView menuDonutImgPlus,
            ImageView menuDonutImgCrown, ImageView menuDonutImgTrial,
            TextView menuDonutTxtIndicatorText, ImageView menuDonutImgCheck) {
        this.root = rootView;
        this.layout = menuDonut;
        this.titleView = menuDonutIndicatorBlock;
        this.imageOne = menuDonutImgPlus;
        this.imageTwo = menuDonutImgCrown;
        this.imageThree = menuDonutImgTrial;
        this.textTwo = menuDonutTxtIndicatorText;
        this.imageFour = menuDonutImgCheck;
    }

    @Override
    public View getRoot() {
        return root;
    }

    /**
     * Each step stores the ID it is about to look up in id before searching. When a lookup returns
     * null and control falls out of the nested ifs, id still holds the missing view's ID, and the
     * exception can report its resource name. For example, if the first two views are found and
     * the third is not, id ends at the third ID tried.
     */
    public static ControlsBinding bind(View rootView) {
        int id = 2131362359;
        ConstraintLayout menuDonut = (ConstraintLayout) ViewBindings.findChildViewById(rootView, 2131362359);
        if (menuDonut != null) {
            id = 2131362360;
            TextView menuDonutIndicatorBlock = (TextView) ViewBindings.findChildViewById(rootView, 2131362360);
            if (menuDonutIndicatorBlock != null) {
                id = 2131362361;
                ImageView menuDonutImgPlus = (ImageView) ViewBindings.findChildViewById(rootView, 2131362361);
                if (menuDonutImgPlus != null) {
                    id = 2131362362;
                    ImageView menuDonutImgCrown = (ImageView) ViewBindings.findChildViewById(rootView, 2131362362);
                    if (menuDonutImgCrown != null) {
                        id = 2131362363;
                        ImageView menuDonutImgTrial = (ImageView) ViewBindings.findChildViewById(rootView, 2131362363);
                        if (menuDonutImgTrial != null) {
                            id = 2131362364;
                            TextView menuDonutTxtIndicatorText = (TextView) ViewBindings.findChildViewById(rootView, 2131362364);
                            if (menuDonutTxtIndicatorText != null) {
                                id = 2131362365;
                                ImageView menuDonutImgCheck = (ImageView) ViewBindings.findChildViewById(rootView, 2131362365);
                                if (menuDonutImgCheck != null) {
                                    // The root is cast to FrameLayout without a check, so a root
                                    // of another class throws ClassCastException even though every
                                    // child was found.
                                    return new ControlsBinding((FrameLayout) rootView, menuDonut,
                                        menuDonutIndicatorBlock, menuDonutImgPlus, menuDonutImgCrown, menuDonutImgTrial,
                                        menuDonutTxtIndicatorText, menuDonutImgCheck);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric ID into its resource name for the message; it throws
        // Resources.NotFoundException if the ID has no name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
