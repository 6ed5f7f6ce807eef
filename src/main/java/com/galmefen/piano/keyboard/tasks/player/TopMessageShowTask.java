/*
 * Runnable that shows a message on the activity's top message view, using the text, icon, style,
 * duration and progress it captured. It then sets that view's visibility flag to the opposite of
 * sticky.
 */
package com.galmefen.piano.keyboard.tasks.player;

import com.galmefen.piano.keyboard.common.TopMessageView;
import com.galmefen.piano.keyboard.course.model.events.TextEvent;

public final class TopMessageShowTask implements Runnable {
    public final TaskPlayerActivity activity;
    public final String $text;
    public final TextEvent.Icon $icon;
    public final TopMessageView.Style $style;
    public final int $duration;
    public final Float $progress;
    public final boolean $sticky;

    public TopMessageShowTask(TaskPlayerActivity taskPlayerActivity, String str, TextEvent.Icon icon, TopMessageView.Style style, int i, Float f, boolean z) {
        this.activity = taskPlayerActivity;
        this.$text = str;
        this.$icon = icon;
        this.$style = style;
        this.$duration = i;
        this.$progress = f;
        this.$sticky = z;
    }

    @Override
    public final void run() {
        TopMessageView topMessageView = this.activity.getTopMessageView2();
        // A null view skips the call entirely, so the message is dropped rather than queued.
        if (topMessageView != null) {
            topMessageView.showMessage(this.$text, this.$icon, this.$style, this.$duration, this.$progress);
            // Example: sticky true passes false, and sticky false passes true.
            topMessageView.setMessageVisible(true ^ this.$sticky);
        }
    }
}
