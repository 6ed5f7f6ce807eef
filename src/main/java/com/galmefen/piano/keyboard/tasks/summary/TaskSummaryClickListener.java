/*
 * Forwards a click on a task summary row to the adapter's item-click callback. It passes the
 * visible task at the row's position.
 */
package com.galmefen.piano.keyboard.tasks.summary;

import app.dispatch2.TaskSummaryAdapter;
import app.dispatch2.TaskSummaryViewHolder;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class TaskSummaryClickListener implements View.OnClickListener {
    public final TaskSummaryAdapter adapter;
    public final TaskSummaryViewHolder viewHolder;

    public TaskSummaryClickListener(TaskSummaryAdapter taskSummaryAdapter, TaskSummaryViewHolder taskSummaryViewHolder) {
        this.adapter = taskSummaryAdapter;
        this.viewHolder = taskSummaryViewHolder;
    }

    @Override
    public final void onClick(View v) {
        TaskSummaryAdapter taskSummaryAdapter = this.adapter;
        Function1 onItemClick = taskSummaryAdapter.getOnItemClick();
        // With no callback set, clicks are ignored.
        if (onItemClick != null) {
            // The position is read at click time, not bind time, so it follows rows that have
            // moved.
            int position = this.viewHolder.getAdapterPosition();
            // -1 is RecyclerView's NO_POSITION, for a holder no longer bound to a row; returning
            // avoids calling get(-1).
            if (position == -1) {
                return;
            }
            Object item = taskSummaryAdapter.getSummary().getVisibleTasks().get(position);
            onItemClick.invoke(item);
        }
    }
}
