/*
 * Binds the side menu's profile header to an already inflated view. bind checks each child before
 * the constructor runs, and the constructor only stores its three arguments.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galmefen.piano.keyboard.R;

/**
 * The side menu's profile header (side_menu_profile): the user's name and the count of completed
 * lessons.
 */
public final class SideMenuProfileBinding implements ViewBinding {
    /**
     * Public, so callers can read root as a LinearLayout, while getRoot gives it only as a View.
     */
    public final LinearLayout root;
    public final TextView profileLessonsCount;
    public final TextView profileName;

    public SideMenuProfileBinding(@NonNull LinearLayout rootView, @NonNull TextView profileLessonsCount,
            @NonNull TextView profileName) {
        this.root = rootView;
        this.profileLessonsCount = profileLessonsCount;
        this.profileName = profileName;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static SideMenuProfileBinding bind(@NonNull View rootView) {
        // The lookups run count first, then name. id is updated before each one, so after a miss
        // it holds the id that was not found.
        int id = R.id.profile_lessons_count;
        // ViewBindings.findChildViewById searches the children of rootView, not rootView itself.
        TextView profileLessonsCount = ViewBindings.findChildViewById(rootView, id);
        if (profileLessonsCount != null) {
            id = R.id.profile_name;
            TextView profileName = ViewBindings.findChildViewById(rootView, id);
            if (profileName != null) {
                // The cast assumes the header's root is a LinearLayout; any other type throws
                // ClassCastException here rather than the missing-view error.
                return new SideMenuProfileBinding((LinearLayout) rootView, profileLessonsCount, profileName);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
