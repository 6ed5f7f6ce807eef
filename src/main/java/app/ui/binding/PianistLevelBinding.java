/*
 * Binds one of three layouts into shared fields, with kind recording which one: 0 for a
 * ConstraintLayout root holding a RecyclerView, 1 for a PianistLevelBtn host, 2 for a FrameLayout
 * root. Only inflate builds an instance here, and only of kind 1, with the layout merged into the
 * given parent. levelName is set only in that form and is null otherwise.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galmefen.piano.keyboard.R;
import com.galmefen.piano.keyboard.selrovex.levelselect.PianistLevelBtn;

public final class PianistLevelBinding implements ViewBinding {
    public final View cell;
    // Which layout this binding wraps; decides the root's type in b().
    public final int kind;
    public final ViewGroup host;
    // The level button's name; only the PianistLevelBtn layout has it.
    public final TextView levelName;

    public PianistLevelBinding(PianistLevelBtn rootView, View backgroundView,
            TextView label) {
        this.kind = 1;
        this.host = rootView;
        this.cell = backgroundView;
        this.levelName = label;
    }

    /**
     * Inflates the level button's plate and name into [parent], which must be the PianistLevelBtn.
     */
    public static PianistLevelBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // parent is required because the layout is inflated into it and the lookups run on it.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // With a parent and no attachToRoot argument, the inflated views are added to parent, so
        // findViewById on parent reaches them.
        inflater.inflate(R.layout.view_pianist_level_btn, parent);
        int id = R.id.level_btn_view;
        View backgroundView = parent.findViewById(id);
        if (backgroundView != null) {
            id = R.id.level_name;
            TextView label = parent.findViewById(id);
            if (label != null) {
                // parent is cast to PianistLevelBtn without a check, so any other ViewGroup throws
                // ClassCastException even when both views were found.
                return new PianistLevelBinding((PianistLevelBtn) parent, backgroundView, label);
            }
        }
        throw new NullPointerException("Missing required view with ID: "
            .concat(parent.getResources().getResourceName(id)));
    }

    @Override
    public View getRoot() {
        switch (this.kind) {
            case 0:
                return (ConstraintLayout) this.host;
            case 1:
                return (PianistLevelBtn) this.host;
            default:
                return (FrameLayout) this.host;
        }
    }

    public PianistLevelBinding(FrameLayout rootView, ImageView cropImageHandle,
            ImageView cropImageView, TextView startPlayingText) {
        this.kind = 2;
        this.host = rootView;
        this.cell = cropImageHandle;
        // levelName is null for this layout, so callers must check kind or null before using it.
        this.levelName = null;
    }

    public PianistLevelBinding(ConstraintLayout rootView, RecyclerView levelRecycler) {
        this.kind = 0;
        this.host = rootView;
        this.cell = levelRecycler;
        this.levelName = null;
    }
}
