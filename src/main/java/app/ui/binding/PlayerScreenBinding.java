/*
 * Binds a layout with a ConstraintLayout root, a PlayerView and a nested content view, whose own
 * binding comes from ContentBinding.bindWithProgress. bind looks up the two children in order and
 * throws, naming the first missing ID.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.ui.PlayerView;

public final class PlayerScreenBinding implements ViewBinding {
    public final ContentBinding controls;

    public final PlayerView playerView;

    public final ConstraintLayout root;

    public PlayerScreenBinding(ConstraintLayout rootView, PlayerView playerView,
            ContentBinding detailContent) {
        this.root = rootView;
        this.playerView = playerView;
        this.controls = detailContent;
    }

    @Override
    public View getRoot() {
        return root;
    }

    public static PlayerScreenBinding bind(View rootView) {
        int id = 2131362213;
        PlayerView playerView = (PlayerView) ViewBindings.findChildViewById(rootView, 2131362213);
        if (playerView != null) {
            id = 2131362389;
            // Fetched as a plain View and wrapped by ContentBinding.bindWithProgress; the result
            // is stored as controls.
            View detailContent = ViewBindings.findChildViewById(rootView, 2131362389);
            if (detailContent != null) {
                ContentBinding binding_detailContent = ContentBinding.bindWithProgress(detailContent);
                // The root is cast to ConstraintLayout without a check, so another root class
                // throws ClassCastException.
                return new PlayerScreenBinding((ConstraintLayout) rootView, playerView, binding_detailContent);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
