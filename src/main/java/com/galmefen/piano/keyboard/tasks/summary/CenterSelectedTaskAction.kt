/*
 * Scrolls the task list horizontally by the distance between the first visible item's left edge
 * and the screen's horizontal midpoint, always taken as a positive amount.
 */
package com.galmefen.piano.keyboard.tasks.summary

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.summary.TaskSummaryTasksAdapter
import common.util.ViewUtils

internal class CenterSelectedTaskAction(
    private val adapter: TaskSummaryTasksAdapter
) : () -> Unit {

    override fun invoke() {
        val visibleItem = adapter.layoutManager.findFirstVisibleItemPosition()
        if (visibleItem != RecyclerView.NO_POSITION) {
            val holderView: View? = adapter.recyclerView
                .G(visibleItem)?.itemView

            var distance = holderView?.x ?: 0f
            val screenWidth = ViewUtils.getScreenSize(adapter.recyclerView.context).x
            // E.g. width 1080 and x 700 give 540 − 700 = −160, flipped to 160; a missing item view
            // counts as x 0.
            distance = ((screenWidth/2) - distance)
            if (distance < 0) {
                distance *= -1f
            }
            adapter.recyclerView.smoothScrollBy(distance.toInt(), 0, null)

        }
    }
}
