/*
 * Runnable that slides the top text message and its timer bar together on the activity it holds.
 * With slideOut, both move from 0 upward until they are off the top; otherwise both return from
 * the message's current translation to 0.
 */
package com.galmefen.piano.keyboard.tasks.player;

import android.widget.TextView;

import app.util.CommonUtils;

import com.galmefen.piano.keyboard.R;
import com.galmefen.piano.keyboard.utils.ui.animation.ProgressBarWithAnim;

public final class TopMessageAnimationTask implements Runnable {
    public final TaskPlayerActivity activity;
    public final boolean $dismiss;
    public final boolean $slideOut;

    public TopMessageAnimationTask(TaskPlayerActivity taskPlayerActivity, boolean dismiss, boolean slideOut) {
        this.activity = taskPlayerActivity;
        this.$dismiss = dismiss;
        this.$slideOut = slideOut;
    }

    @Override
    public final void run() {
        int i = TaskPlayerActivity.STABLE;
        TextView textView = (TextView) this.activity.findViewById(R.id.top_text_message);
        ProgressBarWithAnim progressBarWithAnim = (ProgressBarWithAnim) this.activity.findViewById(R.id.top_text_message_timer);
        // Only the message view is null-checked; the timer bar is assumed to be present with it.
        if (textView != null) {
            boolean z = this.$dismiss;
            // a dismissing animation runs only once
            if (!z || !this.activity.isPlayerStopped()) {
                boolean z2 = this.$slideOut;
                CommonUtils.animateSlideIn(textView, z2 ? 0.0f : textView.getTranslationY(), z2 ? (float) (-(textView.getY() + ((float) textView.getHeight()))) : 0.0f);
                // The bar's slide-out target subtracts its own height: a message y of 100, a
                // message height of 40 and a bar height of 10 give -130 for the bar, against -140
                // for the message.
                CommonUtils.animateSlideIn(progressBarWithAnim, z2 ? 0.0f : textView.getTranslationY(), z2 ? (float) (-((textView.getY() - ((float) progressBarWithAnim.getHeight())) + ((float) textView.getHeight()))) : 0.0f);
                if (z) {
                    this.activity.setPlayerStopped(true);
                }
            }
        }
    }
}
