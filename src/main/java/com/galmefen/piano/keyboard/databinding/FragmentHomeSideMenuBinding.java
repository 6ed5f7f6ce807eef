/*
 * Binds the side menu's root LinearLayout and its FadingEdgeRecycler. bind checks that the
 * recycler exists and fails at once with the missing id's resource name, rather than building a
 * binding around a null list.
 */
package com.galmefen.piano.keyboard.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galmefen.piano.keyboard.R;
import com.galmefen.piano.keyboard.utils.ui.FadingEdgeRecycler;

/**
 * The side menu (fragment_home_side_menu): the list of items below the profile header.
 */
public final class FragmentHomeSideMenuBinding implements ViewBinding {
    public final LinearLayout root;
    public final FadingEdgeRecycler fragmentSideMenuRecyclerview;

    public FragmentHomeSideMenuBinding(@NonNull LinearLayout rootView,
            @NonNull FadingEdgeRecycler fragmentSideMenuRecyclerview) {
        this.root = rootView;
        this.fragmentSideMenuRecyclerview = fragmentSideMenuRecyclerview;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static FragmentHomeSideMenuBinding bind(@NonNull View rootView) {
        int id = R.id.fragment_side_menu_recyclerview;
        // findChildViewById searches the views below rootView and yields null when none of them
        // has the id.
        FadingEdgeRecycler recycler = ViewBindings.findChildViewById(rootView, id);
        if (recycler != null) {
            return new FragmentHomeSideMenuBinding((LinearLayout) rootView, recycler);
        }
        // getResourceName turns the int id into its package:type/name form, so the exception names
        // exactly which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
