/*
 * Two top-text-message callbacks, global and task-scoped; they share the first six parameters, and
 * the task variant adds a trailing nullable Float.
 */
package com.galmefen.piano.keyboard.tasks.player;

import com.galmefen.piano.keyboard.common.TopMessageView;
import com.galmefen.piano.keyboard.course.model.events.TextEvent;

public interface PlayerMessageListener {
    void onDisplayGlobalTopTextMessage(String str, TextEvent.Icon icon, TopMessageView.Style style, boolean z, Boolean bool, int i);

    void onDisplayTaskTopTextMessage(String str, TextEvent.Icon icon, TopMessageView.Style style, boolean z, Boolean bool, int i, Float f);
}
