package app.ui.binding;

import androidx.viewbinding.ViewBinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galmefen.piano.keyboard.utils.ui.lineardrawerlayout.DrawerLayout;

/**
 * Holds a drawer, its wrapped content (the loader) and the transitions container, which is the
 * ConstraintLayout root. b() always returns that root.
 */
public final class DrawerScreenBinding implements ViewBinding {
    public final ScrollPanelBinding contentBinding;

    public final DrawerLayout drawer;

    public final ConstraintLayout transitionsContainer;

    public final ConstraintLayout root;

    public DrawerScreenBinding(ConstraintLayout rootView, DrawerLayout drawerLayout,
            ScrollPanelBinding navigationDrawer, ConstraintLayout footer) {
        this.root = rootView;
        this.drawer = drawerLayout;
        this.contentBinding = navigationDrawer;
        this.transitionsContainer = footer;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
