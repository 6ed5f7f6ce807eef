/*
 * Plays an onboarding video followed by a background music track through the inherited ExoPlayer
 * fragment, with the player view zoomed to fill and its controls hidden. onViewCreated hands the
 * bound player view to the base class, and onStart builds the concatenated source. Looping and the
 * ready UI are applied in onStart above API 23, or in onResume at API 23 and below.
 */
package com.galmefen.piano.keyboard.boarding.video

import android.net.Uri
import android.os.Bundle
import android.view.View
import app.util.ViewUtils
import app.util.FragmentViewUtils
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.databinding.FragmentVideoPlayerBinding
import com.galmefen.piano.keyboard.exoplayer.AbstractExoFragment
import com.google.android.exoplayer2.source.ConcatenatingMediaSource as ConcatenatedSource
import com.google.android.exoplayer2.util.Util as DeviceInfo

class OnBoardingVideoFragment : AbstractExoFragment(R.layout.fragment_video_player) {


    private val backgroundMusicUri = Uri.parse("onboarding_BG_music.mp3")

    private val bindingDelegate = FragmentViewUtils.viewBinding(this, FragmentVideoPlayerBinding::bind)
    private val binding by bindingDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resourceId = ""
    }

    override fun onResume() {
        super.onResume()
        // This is the counterpart of the check in onStart: the two conditions are complementary,
        // so each device applies looping and the ready UI in only one of the two callbacks.
        if (DeviceInfo.SDK_INT <= 23) {
            player?.setRepeatMode(Player.REPEAT_MODE_ALL)
            showReadyOnUi()
        }
    }

    override fun onStart() {
        super.onStart()
        val mediaSources = listOf(
            Uri.parse("onboarding_landscape_video_tablet.mp4"),
            backgroundMusicUri
        ).map { sourceFactoryHolder.create(it, null) }.toTypedArray()

        // The concatenation plays the video and then the music in order; with REPEAT_MODE_ALL the
        // whole sequence starts again after the music ends.
        mediaSource = ConcatenatedSource(*mediaSources)
        if (DeviceInfo.SDK_INT > 23) {
            player?.setRepeatMode(Player.REPEAT_MODE_ALL)
            showReadyOnUi()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewBinding = binding
        viewBinding.fragmentVPlayerPlayerView.also {
            playerView = it
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
            ViewUtils.setVisibleOrGone(viewBinding.controls.root, false)
        }
    }
}
