/*
 * Inflates one of two list-item layouts and checks that each required child exists, stopping with
 * a NullPointerException that names the first missing ID. Most lookups serve only as presence
 * checks. The binding keeps just the ConstraintLayout root, one child view and a kind number,
 * which is 1 from inflate and 3 from inflateWithParent.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

public final class ListItemBinding implements ViewBinding {
    public final ConstraintLayout root;
    /**
     * Holds the second child looked up by whichever factory built this binding; the two layouts
     * supply different views.
     */
    public final View view;

    // Which layout this binding wraps.
    public final int kind;

    public ListItemBinding(ConstraintLayout rootView, View vqSubdivisionLayout,
            int type) {
        this.kind = type;
        this.root = rootView;
        this.view = vqSubdivisionLayout;
    }

    @Override
    public View getRoot() {
        // Kinds 0 to 2 and the default all return root; the two factories here set 1 and 3, and
        // the constructor accepts any other value.
        switch (kind) {
            case 0:
                return this.root;
            case 1:
                return this.root;
            case 2:
                return this.root;
            default:
                return this.root;
        }
    }

    /**
     * Inflates with no parent and attachToRoot false, so the root's layout attributes are not
     * turned into LayoutParams, and the caller must add it to a parent itself.
     */
    public static ListItemBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(2131558431, null, false);
        // id is updated before each top-level lookup and childId before each lookup inside the
        // nested colors view, so whichever throw runs names the ID that came back null.
        int id = 2131362241;
        missingId: {
            // Only presence is checked here; the found view is not kept.
            if ((ImageView) ViewBindings.findChildViewById(root, 2131362241) != null) {
                id = 2131362242;
                View vqSubdivisionLayout = ViewBindings.findChildViewById(root, 2131362242);
                if (vqSubdivisionLayout != null) {
                    id = 2131362243;
                    if ((RecyclerView) ViewBindings.findChildViewById(root, 2131362243) != null) {
                        id = 2131362244;
                        if ((ImageView) ViewBindings.findChildViewById(root, 2131362244) != null) {
                            id = 2131362245;
                            if ((TextView) ViewBindings.findChildViewById(root, 2131362245) != null) {
                                id = 2131362249;
                                // Fetched as a plain View and handed to
                                // ContentBinding.bindWithProgress before the remaining lookups
                                // run.
                                View binding = ViewBindings.findChildViewById(root, 2131362249);
                                if (binding != null) {
                                    ContentBinding.bindWithProgress(binding);
                                    id = 2131362254;
                                    if ((TextView) ViewBindings.findChildViewById(root, 2131362254) != null) {
                                        id = 2131362255;
                                        // Children of this view are searched within it rather than
                                        // within root, and a miss there is reported with childId
                                        // from this view's resources.
                                        View exoColors = ViewBindings.findChildViewById(root, 2131362255);
                                        if (exoColors != null) {
                                            ConstraintLayout exoColorsLayout = (ConstraintLayout) exoColors;
                                            int childId = 2131362571;
                                            if ((TextView) ViewBindings.findChildViewById(exoColors, 2131362571) != null) {
                                                childId = 2131362572;
                                                if ((TextView) ViewBindings.findChildViewById(exoColors, 2131362572) != null) {
                                                    id = 2131362257;
                                                    if ((TextView) ViewBindings.findChildViewById(root, 2131362257) != null) {
                                                        id = 2131362258;
                                                        if ((RecyclerView) ViewBindings.findChildViewById(root, 2131362258) != null) {
                                                            id = 2131362259;
                                                            if ((TextView) ViewBindings.findChildViewById(root, 2131362259) != null) {
                                                                id = 2131362260;
                                                                if ((TextView) ViewBindings.findChildViewById(root, 2131362260) != null) {
                                                                    id = 2131362261;
                                                                    if ((TextView) ViewBindings.findChildViewById(root, 2131362261) != null) {
                                                                        id = 2131362262;
                                                                        if ((Guideline) ViewBindings.findChildViewById(root, 2131362262) != null) {
                                                                            // Every required view was found. The root is cast to
                                                                            // ConstraintLayout without a check, so a layout with
                                                                            // another root class throws ClassCastException here.
                                                                            return new ListItemBinding(
                                                                                (ConstraintLayout) root, vqSubdivisionLayout, 1);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Reached when a top-level lookup after the nested
                                                    // view fails; jumps past the childId throw so the
                                                    // message uses id.
                                                    break missingId;
                                                }
                                            }
                                            // Reached only when one of the two nested children is
                                            // missing.
                                            String missingChildId = exoColors.getResources().getResourceName(childId);
                                            throw new NullPointerException("Missing required view with ID: "
                                                .concat(missingChildId));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName throws Resources.NotFoundException if the ID has no resource name, in
        // which case that exception replaces this one.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Uses group only for layout params; since attachToRoot is false, the root is not added to
     * group. Six IDs are checked in order, and the second view is the one kept.
     */
    public static ListItemBinding inflateWithParent(LayoutInflater inflater, ViewGroup group) {
        View root = inflater.inflate(2131558508, group, false);
        int id = 2131362574;
        if ((TextView) ViewBindings.findChildViewById(root, 2131362574) != null) {
            id = 2131362575;
            View vqSubdivisionLayout = ViewBindings.findChildViewById(root, 2131362575);
            if (vqSubdivisionLayout != null) {
                id = 2131362576;
                if ((TextView) ViewBindings.findChildViewById(root, 2131362576) != null) {
                    id = 2131362577;
                    if ((TextView) ViewBindings.findChildViewById(root, 2131362577) != null) {
                        id = 2131362579;
                        if ((TextView) ViewBindings.findChildViewById(root, 2131362579) != null) {
                            id = 2131362580;
                            if ((TextView) ViewBindings.findChildViewById(root, 2131362580) != null) {
                                // kind 3 marks this layout; getRoot still returns root for it,
                                // through the default branch.
                                return new ListItemBinding((ConstraintLayout) root, vqSubdivisionLayout, 3);
                            }
                        }
                    }
                }
            }
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
