/*
 * Wraps the video player screen. bind casts the root to FrameLayout, finds the PlayerView by id,
 * and wraps the fragment_v_player_controls ConstraintLayout in the nested ControlsBinding.
 */
package com.galmefen.piano.keyboard.databinding

import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.galmefen.piano.keyboard.R
import com.google.android.exoplayer2.ui.PlayerView

/**
 * The views of fragment_video_player: the player view and the loading panel ([controls]).
 */
class FragmentVideoPlayerBinding(
    private val rootView: FrameLayout,
    @JvmField val fragmentVPlayerPlayerView: PlayerView,
    @JvmField val controls: ControlsBinding,
) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    /** The loading panel over the video. */
    class ControlsBinding(private val rootView: ConstraintLayout) : ViewBinding {
        /**
         * ControlsBinding exposes only its root; the loading panel's children are reached through
         * it by id.
         */
        override fun getRoot(): ConstraintLayout = rootView
    }

    companion object {
        @JvmStatic
        fun bind(view: View): FragmentVideoPlayerBinding = FragmentVideoPlayerBinding(
            view as FrameLayout,
            view.findViewById(R.id.fragment_v_player_player_view),
            ControlsBinding(view.findViewById(R.id.fragment_v_player_controls)),
        )
    }
}
