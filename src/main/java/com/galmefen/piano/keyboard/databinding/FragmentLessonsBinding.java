/*
 * Wraps the lessons screen's ConstraintLayout root with three children found by id: the list, the
 * section icon and the mask view. bind does these lookups itself. The public constructor also lets
 * a caller assemble the binding from views it already holds.
 */
package com.galmefen.piano.keyboard.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galmefen.piano.keyboard.R;
import com.galmefen.piano.keyboard.utils.ui.FadingEdgeRecycler;

/**
 * The lessons carousel (layout fragment_lessons): the lessons list, the section icon that follows
 * the first visible lesson, and the mask of the circular reveals.
 */
public final class FragmentLessonsBinding implements ViewBinding {
    @NonNull private final ConstraintLayout rootView;
    @NonNull public final FadingEdgeRecycler lessonsRecyclerview;
    @NonNull public final ImageView icon;
    /**
     * Typed as a plain View, so only View methods are available on it without a cast.
     */
    @NonNull public final View fragmentLessonsAnimScreenMask;

    public FragmentLessonsBinding(@NonNull ConstraintLayout rootView,
            @NonNull FadingEdgeRecycler lessonsRecyclerview, @NonNull ImageView icon,
            @NonNull View fragmentLessonsAnimScreenMask) {
        this.rootView = rootView;
        this.lessonsRecyclerview = lessonsRecyclerview;
        this.icon = icon;
        this.fragmentLessonsAnimScreenMask = fragmentLessonsAnimScreenMask;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLessonsBinding bind(@NonNull View view) {
        // The cast requires a ConstraintLayout root, and each child is looked up anywhere in the
        // subtree by findViewById.
        return new FragmentLessonsBinding((ConstraintLayout) view,
                view.findViewById(R.id.lessons_recyclerview),
                view.findViewById(R.id.lessons_section_icon),
                view.findViewById(R.id.fragment_lessons_anim_screen_mask));
    }
}
