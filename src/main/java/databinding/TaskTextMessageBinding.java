package databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galmefen.piano.keyboard.R;

/**
 * The top message's views: its icon and its text, in a ConstraintLayout root.
 */
public final class TaskTextMessageBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ImageView taskTextMessageIcon;
    public final TextView taskTextMessageText;

    public TaskTextMessageBinding(ConstraintLayout rootView, ImageView taskTextMessageIcon, TextView taskTextMessageText) {
        this.root = rootView;
        this.taskTextMessageIcon = taskTextMessageIcon;
        this.taskTextMessageText = taskTextMessageText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.root;
    }

    /**
     * Inflates with no parent and does not attach; a view missing from the layout throws, naming
     * its id.
     */
    public static TaskTextMessageBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.task_text_message, null, false);
        int id = R.id.taskTextMessageIcon;
        ImageView icon = root.findViewById(id);
        if (icon != null) {
            id = R.id.taskTextMessageText;
            TextView text = root.findViewById(id);
            if (text != null) {
                return new TaskTextMessageBinding((ConstraintLayout) root, icon, text);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
}
