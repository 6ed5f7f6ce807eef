/*
 * Holds one task row's views and draws a focus frame behind the row. showFocusFrame uses the
 * shared controller's focusFrameShown flag so the frame is built once. It sets a plain drawable
 * first, swaps in a blurred snapshot once laid out, and fades the background in after a delay. vc
 * must be assigned before focus is shown.
 */
package com.galmefen.piano.keyboard.tasks.summary

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.summary.TaskSummaryViewController
import com.galmefen.piano.keyboard.R
import common.util.ViewUtils

class TaskSummaryTaskViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    val rootView = itemView
    val itemImage = itemView.findViewById<ImageView>(R.id.li_task_summary_image)
    val titleView = itemView.findViewById<TextView>(R.id.li_task_summary_title)
    val subtitleView = itemView.findViewById<TextView>(R.id.li_task_summary_subtitle)
    val checkmarkView = itemView.findViewById<ImageView>(R.id.li_task_summary_checkmark)
    lateinit var vc: TaskSummaryViewController

    fun showFocusFrame(withFocus: Boolean) {

        // Removing focus only clears the background and leaves the controller's flag as it is.
        if (withFocus.not()) {
            rootView.background = null
            return
        }

        if (vc.focusFrameShown) {
            return
        }

        rootView.background = itemView.context.getDrawable(
            R.drawable.bg_selected_next_task
        )

        // Once laid out, replace the frame with a blurred snapshot of the item
        ViewUtils.whenLaidOut(itemView) {
            val bitmap = ViewUtils.captureView(itemView)
            val resources = itemView.context.resources
            val context = itemView.context

            // If the capture gives no bitmap, the plain drawable stays as the background.
            bitmap?.let {
                val blurredBitmap = ViewUtils.blurBitmap(
                    context = context,
                    bitmap = bitmap,
                    scale = 0.4f
                )
                val bitmapDrawable = BitmapDrawable(
                    resources,
                    blurredBitmap
                )
                rootView.background = bitmapDrawable
                // Starts transparent so the delayed fade brings it in.
                rootView.background.alpha = 0
            }
        }

        // Fade the frame in
        rootView.postDelayed({

            // Animates whatever background is set when this runs: the snapshot if layout has
            // finished by then, otherwise the plain drawable.
            val animator = ObjectAnimator.ofPropertyValuesHolder(
                rootView.background,
                PropertyValuesHolder.ofInt("alpha", 0, 255)
            )
            animator.setTarget(rootView.background)
            animator.duration = 300
            animator.start()
            // The flag is set only here, so a call made within the 200 ms delay passes the check
            // again.
            vc.focusFrameShown = true

        }, 200L)
    }
}
