/*
 * Binds an entry layout: bind looks up top-level views of the root and three nested rows, wraps
 * each row in its own binding, and throws a NullPointerException naming the first missing ID. Each
 * row has its own ID variable and its own throw. A missing child inside a row is named from that
 * row's resources, while a missing top-level view is named from the root's. The labeled block
 * missingId lets a failure after a row was fully bound skip that row's throw.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Holds the views of one selrovex entry. The root and contentLayout fields refer to the same
 * ConstraintLayout.
 */
public final class SelrovexEntryBinding implements ViewBinding {
    public final ConstraintLayout root;

    public final ImageView badge;

    public final ConstraintLayout contentLayout;

    public final View divider;

    public final ImageView iconView;

    public final ImageView lockFour;

    /**
     * Built with kind 0 over a LinearLayout, so its getRoot cast succeeds.
     */
    public final CardRowBinding rowOne;

    /**
     * Built with kind 2; LabeledIconBinding returns the same root for any kind.
     */
    public final LabeledIconBinding rowThree;

    /**
     * Built with kind 3, which CardRowBinding's getRoot treats as FrameLayout, matching the
     * FrameLayout row passed in.
     */
    public final CardRowBinding rowTwo;

    public final TextView subtitle;

    public final TextView titleView;

    /**
     * The parameter names do not match the fields: crown becomes subtitle, nameView becomes
     * titleView, and the three panelRow bindings become rowOne, rowTwo and rowThree.
     */
    public SelrovexEntryBinding(ConstraintLayout rootView, ImageView iconView,
            TextView nameView, CardRowBinding panelRow1,
            CardRowBinding panelRow2, LabeledIconBinding panelRow3,
            ImageView lockFour, View divider, TextView crown,
            ConstraintLayout contentLayout, ImageView badge) {
        this.root = rootView;
        this.iconView = iconView;
        this.titleView = nameView;
        this.rowOne = panelRow1;
        this.rowTwo = panelRow2;
        this.rowThree = panelRow3;
        this.lockFour = lockFour;
        this.divider = divider;
        this.subtitle = crown;
        this.contentLayout = contentLayout;
        this.badge = badge;
    }

    @Override
    public View getRoot() {
        return root;
    }

    /**
     * Lookups run in this order: icon, name, row one and its children, row two and its children,
     * row three and its children, then lock, divider, subtitle text and badge. A worked case: row
     * one binds fully and row two's root is missing. Then id is the second row's ID, control
     * reaches break missingId, and the message names that ID from rootView.
     */
    public static SelrovexEntryBinding bind(View rootView) {
        int id = 2131362198;
        ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, 2131362198);
        missingId: {
            if (iconView != null) {
                id = 2131362199;
                TextView nameView = (TextView) ViewBindings.findChildViewById(rootView, 2131362199);
                if (nameView != null) {
                    id = 2131362201;
                    View panelRow1 = ViewBindings.findChildViewById(rootView, 2131362201);
                    if (panelRow1 != null) {
                        // rowId tracks lookups inside row one; the first child is only checked for
                        // presence and is not kept.
                        int rowId = 2131362044;
                        if ((ImageView) ViewBindings.findChildViewById(panelRow1, 2131362044) != null) {
                            rowId = 2131362045;
                            ImageView rowIcon = (ImageView) ViewBindings.findChildViewById(panelRow1, 2131362045);
                            if (rowIcon != null) {
                                rowId = 2131362046;
                                TextView rowText = (TextView) ViewBindings.findChildViewById(panelRow1, 2131362046);
                                if (rowText != null) {
                                    // The row is cast to LinearLayout and given kind 0, the kind
                                    // that CardRowBinding's getRoot casts to LinearLayout.
                                    CardRowBinding binding_panelRow1 = new CardRowBinding((LinearLayout) panelRow1,
                                        rowIcon, rowText, 0);
                                    id = 2131362202;
                                    View panelRow2 = ViewBindings.findChildViewById(rootView, 2131362202);
                                    if (panelRow2 != null) {
                                        // row2Id tracks lookups inside row two and is reported
                                        // from panelRow2's resources if one of them fails.
                                        int row2Id = 2131362773;
                                        LottieAnimationView rowAnimation =
                                            (LottieAnimationView) ViewBindings.findChildViewById(panelRow2, 2131362773);
                                        if (rowAnimation != null) {
                                            row2Id = 2131362775;
                                            TextView row2Text = (TextView) ViewBindings.findChildViewById(panelRow2, 2131362775);
                                            if (row2Text != null) {
                                                // Kind 3 falls to the default branch of
                                                // CardRowBinding.getRoot, which casts to FrameLayout
                                                // like this row.
                                                CardRowBinding binding_panelRow2 = new CardRowBinding(
                                                    (FrameLayout) panelRow2, rowAnimation, row2Text, 3);
                                                id = 2131362203;
                                                View panelRow3 = ViewBindings.findChildViewById(rootView, 2131362203);
                                                if (panelRow3 != null) {
                                                    int row3Id = 2131362312;
                                                    ImageView row3Icon = (ImageView) ViewBindings.findChildViewById(panelRow3, 2131362312);
                                                    if (row3Icon != null) {
                                                        row3Id = 2131362313;
                                                        TextView row3Text = (TextView) ViewBindings.findChildViewById(panelRow3, 2131362313);
                                                        if (row3Text != null) {
                                                            LabeledIconBinding binding_panelRow3 = new LabeledIconBinding(
                                                                (ConstraintLayout) panelRow3, row3Icon, row3Text, 2);
                                                            id = 2131362204;
                                                            ImageView lockFour = (ImageView) ViewBindings.findChildViewById(rootView, 2131362204);
                                                            if (lockFour != null) {
                                                                id = 2131362205;
                                                                View divider = ViewBindings.findChildViewById(rootView, 2131362205);
                                                                if (divider != null) {
                                                                    id = 2131362206;
                                                                    TextView crown = (TextView) ViewBindings.findChildViewById(rootView, 2131362206);
                                                                    if (crown != null) {
                                                                        // The root cast happens only after the subtitle
                                                                        // lookup succeeds, so a wrong root class surfaces as
                                                                        // ClassCastException only when all earlier views
                                                                        // exist.
                                                                        ConstraintLayout contentLayout = (ConstraintLayout) rootView;
                                                                        id = 2131362774;
                                                                        ImageView badge = (ImageView) ViewBindings.findChildViewById(rootView, 2131362774);
                                                                        if (badge != null) {
                                                                            return new SelrovexEntryBinding(contentLayout, iconView,
                                                                                nameView, binding_panelRow1, binding_panelRow2,
                                                                                binding_panelRow3, lockFour, divider, crown,
                                                                                contentLayout, badge);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            // Reached when row three bound fully but a later
                                                            // top-level view is missing; jumps to the final
                                                            // throw, which uses id and rootView.
                                                            break missingId;
                                                        }
                                                    }
                                                    // Reached only when a child inside row three is
                                                    // missing; row3Id holds that child's ID.
                                                    String missingRowId = panelRow3.getResources().getResourceName(row3Id);
                                                    throw new NullPointerException("Missing required view with ID: "
                                                        .concat(missingRowId));
                                                }
                                                // Reached when row two bound fully but row three's
                                                // root is missing.
                                                break missingId;
                                            }
                                        }
                                        // Reached only when a child inside row two is missing.
                                        String missingRowId = panelRow2.getResources().getResourceName(row2Id);
                                        throw new NullPointerException("Missing required view with ID: "
                                            .concat(missingRowId));
                                    }
                                    // Reached when row one bound fully but row two's root is
                                    // missing.
                                    break missingId;
                                }
                            }
                        }
                        // Reached only when a child inside row one is missing; the name comes from
                        // panelRow1's resources.
                        String missingRowId = panelRow1.getResources().getResourceName(rowId);
                        throw new NullPointerException("Missing required view with ID: ".concat(missingRowId));
                    }
                }
            }
        }
        // Also reached directly when the icon, name or row one root lookup fails, since those
        // happen before any row ID variable exists.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
