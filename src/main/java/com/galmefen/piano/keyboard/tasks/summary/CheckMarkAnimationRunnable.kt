/*
 * Plays the completion effect for one task row. The row scales up and back, and its checkmark
 * fades in over 200 ms while turning a full circle over 250 ms. The task-check sound plays at the
 * same time. onFinished is handed to the rotation, the longer of the two checkmark animations, as
 * its end action.
 */
package com.galmefen.piano.keyboard.tasks.summary

import android.view.animation.AnimationUtils
import app.ui.summary.TaskSummaryViewController
import com.galmefen.piano.keyboard.R
import app.audio.SoundEffectPlayer
import common.util.ViewUtils

internal class CheckMarkAnimationRunnable(
    private val holder: TaskSummaryTaskViewHolder,
    private val onFinished: () -> Unit,
    private val viewController: TaskSummaryViewController
) : Runnable {

    override fun run() {

        // Without a context the animation can't be loaded, so nothing runs and onFinished is not
        // called.
        if (holder.itemView.context == null) {
            return
        }

        // Add animation to item
        val upDownAnimation = AnimationUtils.loadAnimation(
            holder.itemView.context,
            R.anim.scale_up_and_back
        )
        holder.itemView.startAnimation(upDownAnimation)

        // Animate the checkmark alpha and rotation
        ViewUtils.animateAlpha(
            holder.checkmarkView,
            0f,
            1f,
            200L
        ) {}

        ViewUtils.animateRotation(
            holder.checkmarkView,
            360f,
            250L
        ) { onFinished() }

        // Sound FX
        viewController.soundFXManager.play(SoundEffectPlayer.Sound.TASK_CHECK)
    }
}
