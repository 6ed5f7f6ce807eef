/*
 * Wraps an inflated keyboard task screen. bind casts the root to FrameLayout, looks up the player,
 * its subtitle view and the keyboard container by id, and hands them to the private constructor.
 * The fields are public and final, so they are fixed once bound.
 */
package com.galmefen.piano.keyboard.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.galmefen.piano.keyboard.R;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;

/**
 * The views of fragment_keyboard_task: the player, its captions and the keyboard's container.
 */
public final class FragmentKeyboardTaskBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final PlayerView fragmentKbdTaskPlayerView;
    public final SubtitleView fragmentKbdTaskSubtitlesView;
    public final FrameLayout taskKeyboardViewContainer;

    private FragmentKeyboardTaskBinding(FrameLayout rootView, PlayerView playerView, SubtitleView subtitlesView,
            FrameLayout keyboardContainer) {
        this.rootView = rootView;
        this.fragmentKbdTaskPlayerView = playerView;
        this.fragmentKbdTaskSubtitlesView = subtitlesView;
        this.taskKeyboardViewContainer = keyboardContainer;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentKeyboardTaskBinding bind(View view) {
        // findViewById searches the whole subtree, and an id absent from the layout yields null,
        // which the constructor stores as given. The view must be a FrameLayout, or the cast
        // throws ClassCastException.
        return new FragmentKeyboardTaskBinding((FrameLayout) view,
                view.findViewById(R.id.fragment_kbd_task_player_view),
                view.findViewById(R.id.fragment_kbd_task_subtitles_view),
                view.findViewById(R.id.task_keyboard_view_container));
    }
}
