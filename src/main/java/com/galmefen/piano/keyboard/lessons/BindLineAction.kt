/*
 * Sets a lesson line's images when invoked as a no-argument function, then reveals the mask view
 * by animating its clip bounds. The holder supplies the image views and the line supplies the
 * index and mask resource.
 */
package com.galmefen.piano.keyboard.lessons

import android.animation.ObjectAnimator
import android.animation.RectEvaluator
import android.graphics.Rect
import android.view.View
import com.galmefen.piano.keyboard.R
import piano.app.main.ui.utils.animation.views.ClipAnimatorListener
import piano.app.main.ui.lessons.LessonLine
import piano.app.main.ui.lessons.LessonViewHolder
import kotlin.jvm.internal.Ref

/**
 * Picks the dashed line image by the line's index parity and reveals the line mask
 * by animating its clip bounds from zero width to full width.
 */
class BindLineAction(private val holder: LessonViewHolder, private val line: LessonLine) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        with(holder) {
            // Even indexes, including 0, count as reversed and get the downward dashed image,
            // while odd ones get the upward image.
            val isReversed = line.index % 2 == 0
            ivLine.setImageResource(if (isReversed) R.drawable.line_dashed_down else R.drawable.line_dashed_up)
            ivLineMask.setImageResource(line.maskRes)

            ivLineMask.apply {
                val clipBound = Rect()
                // The clip size is taken from the mask's current visible area, so the revealed
                // width depends on its present layout.
                getLocalVisibleRect(clipBound)
                val toRect = Rect(clipBound)
                val fromRect = Rect(clipBound)
                // toRect is the start value and fromRect the end: with a visible width of 300,
                // right animates from 0 to 300.
                toRect.right = 0
                fromRect.right = clipBound.width()
                val animatorRef = Ref.ObjectRef<ObjectAnimator>()
                val animator = ObjectAnimator.ofObject(
                        ivLineMask,
                        context.getString(R.string.object_animator_type_clip_bounds),
                        RectEvaluator(),
                    toRect,
                    fromRect)
                // The ref is filled after creation so the listener receives this same animator.
                animatorRef.element = animator
                val duration: Long = 700
                animator.duration = duration
                val startDelay: Long = 0
                animator.startDelay = startDelay
                ClipAnimatorListener(animatorRef, duration, startDelay, ivLineMask, null).apply {
                    animator.addListener(this)
                }
                animator.start()
            }
        }
    }


    }
