/*
 * Keeps one task-summary row's views together as fields; the constructor stores them, and getRoot
 * exposes the row's container.
 */
package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * Views of one task-summary row (layout li_task_summary), looked up by TaskSummaryAdapter.
 */
public final class TaskSummaryItemBinding implements ViewBinding {
    /**
     * Unlike the public view fields, the container is private and is reached only through getRoot.
     */
    private final FrameLayout rootView;
    public final ImageView liTaskSummaryCheckmark;
    public final ImageView liTaskSummaryImage;
    public final TextView liTaskSummarySubtitle;
    public final TextView liTaskSummaryTitle;

    public TaskSummaryItemBinding(FrameLayout rootView, ImageView liTaskSummaryCheckmark,
            ImageView liTaskSummaryImage, TextView liTaskSummarySubtitle, TextView liTaskSummaryTitle) {
        this.rootView = rootView;
        this.liTaskSummaryCheckmark = liTaskSummaryCheckmark;
        this.liTaskSummaryImage = liTaskSummaryImage;
        this.liTaskSummarySubtitle = liTaskSummarySubtitle;
        this.liTaskSummaryTitle = liTaskSummaryTitle;
    }

    /**
     * The return type is narrowed from View to FrameLayout, so callers get the container without a
     * cast.
     */
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
