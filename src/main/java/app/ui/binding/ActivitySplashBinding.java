/*
 * Gives the splash activity typed fields for its layout's root and three child views. The only way
 * to build one here is inflate, which inflates activity_splash, looks up each child by id, and
 * either calls the constructor with all of them or throws. The constructor stores its arguments
 * without checking them, and getRoot returns the stored root.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galmefen.piano.keyboard.R;

/**
 * The splash screen's views: the icon, the title that slides in under it and the version text.
 */
public final class ActivitySplashBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ImageView splashIcon;
    public final TextView splashIconText;
    public final TextView versionText;

    public ActivitySplashBinding(ConstraintLayout rootView, ImageView splashIcon, TextView splashIconText,
            TextView versionText) {
        this.root = rootView;
        this.splashIcon = splashIcon;
        this.splashIconText = splashIconText;
        this.versionText = versionText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.root;
    }

    /**
     * Inflates with no parent and does not attach; a view missing from the layout throws, naming
     * its id.
     */
    public static ActivitySplashBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_splash, null, false);
        // id is reassigned before each lookup, so if one comes back null the throw below names
        // that view: a null splashIconText leaves id at R.id.splashIconText.
        int id = R.id.splashIcon;
        ImageView splashIcon = root.findViewById(id);
        if (splashIcon != null) {
            id = R.id.splashIconText;
            TextView splashIconText = root.findViewById(id);
            if (splashIconText != null) {
                id = R.id.versionText;
                TextView versionText = root.findViewById(id);
                if (versionText != null) {
                    // Reached only when all three lookups found a view; the cast assumes the
                    // layout's root is a ConstraintLayout and throws ClassCastException otherwise.
                    return new ActivitySplashBinding((ConstraintLayout) root, splashIcon, splashIconText, versionText);
                }
            }
        }
        // getResourceName gives the full type/entry form of the id, so the message names the
        // missing view, for example ending in id/versionText.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
}
