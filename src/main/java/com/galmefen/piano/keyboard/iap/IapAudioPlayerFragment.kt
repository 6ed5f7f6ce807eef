/*
 * Plays the paywall's audio from a URI passed in the fragment arguments. onCreate builds the media
 * source, straight from the source factory for a local file or through loadMediaSource for a
 * remote one. onViewCreated hands the binding's player view to AbstractExoFragment, whose player,
 * source and view fields this class fills. applyPlaybackMode then sets the repeat mode once per
 * start or resume.
 */
package com.galmefen.piano.keyboard.iap

import android.net.Uri
import android.os.Bundle
import android.view.View
import logging.AppLogger
import app.ui.binding.PlayerScreenBinding
import com.google.android.exoplayer2.util.Util
import app.util.ViewUtils
import app.util.FragmentViewUtils
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.exoplayer.AbstractExoFragment

class IapAudioPlayerFragment : AbstractExoFragment(R.layout.player_screen) {

    private val binding by FragmentViewUtils.viewBinding(this, PlayerScreenBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments the fragment stays in remote mode and builds no source; videoUri is
        // cleared either way.
        var isLocal = false
        videoUri = null

        arguments?.apply {
            isLocal = getBoolean("iapIsLocal")

            arguments?.getString("iapUri")?.let { uri ->
                try {
                    val uriNotNull = Uri.parse(uri)!!
                    if (isLocal) {
                        mediaSource = sourceFactoryHolder.create(uriNotNull, null)
                    } else {
                        loadMediaSource(uriNotNull)
                    }
                } catch (e: NullPointerException) {
                    AppLogger.logger.debug("Failed to create ${if (isLocal) "local" else ""} media source for iap screen: ${e.message}")
                }
            }
        }
    }

    /**
     * Repeat mode 2 is ExoPlayer's repeat-all, used for local files; 0 turns repeating off for
     * remote ones. The mode is read again from the arguments on each call.
     */
    fun applyPlaybackMode() {
        arguments?.apply {
            if (getBoolean("iapIsLocal"))
                player?.setRepeatMode(2)
            else player?.setRepeatMode(0)
        }
        showReadyOnUi()
    }

    override fun onResume() {
        super.onResume()
        // This check and the one in onStart are complementary, so applyPlaybackMode runs in
        // onResume up to API 23 and in onStart from API 24 on.
        if (Util.SDK_INT <= 23) {
            applyPlaybackMode()
        }
    }

    override fun onStart() {
        super.onStart()
        if (Util.SDK_INT > 23) {
            applyPlaybackMode()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        playerView = binding.playerView
        // The screen root and its control bar are both hidden from the start.
        ViewUtils.setVisibleOrGone(binding.root, false)
        ViewUtils.setVisibleOrGone(binding.controls.root, false)
    }

    companion object {
        /**
         * The player for the paywall's audio at [uri]: a local file ([isLocal], played in a loop)
         * or a remote one played once; [repeat] marks the looping part.
         */
        @JvmStatic
        fun newInstance(uri: String, isLocal: Boolean, repeat: Boolean): IapAudioPlayerFragment =
            IapAudioPlayerFragment().apply {
                arguments = Bundle().apply {
                    putString("iapUri", uri)
                    putBoolean("iapIsLocal", isLocal)
                    putBoolean("iapRepeat", repeat)
                }
            }
    }
}
