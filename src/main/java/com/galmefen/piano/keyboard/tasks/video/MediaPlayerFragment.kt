/*
 * Plays a task's video through the inherited player and keeps the hosting task player in step with
 * it. onCreate reads the content URI, resource id and subtitle language from the fragment
 * arguments, and onViewCreated hands the bound player view and controls root to the fields the
 * player code uses. On the first ready state it starts the activity's task player and rewinds this
 * player to the start of its current item. Every ready state then posts a UiRunnable with false,
 * and every buffering state posts one with true.
 */
package com.galmefen.piano.keyboard.tasks.video

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.callbacks.UiRunnable
import app.util.FragmentViewUtils
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.R
import com.galmefen.piano.keyboard.databinding.FragmentVideoPlayerBinding
import com.galmefen.piano.keyboard.exoplayer.AbstractExoFragment
import com.galmefen.piano.keyboard.tasks.player.TaskPlayerActivity
import logging.AppLogger
import androidx.navigation.fragment.NavHostFragment

class MediaPlayerFragment : AbstractExoFragment(R.layout.fragment_video_player) {

    private val binding: FragmentVideoPlayerBinding by FragmentViewUtils.viewBinding(this, FragmentVideoPlayerBinding::bind)
    lateinit var loadingDialogView: ConstraintLayout

    /** Shown for an event after the task's start rather than as the task's own video. */
    var isPractice = false

    /** Set once the first ready state started the task player's clock. */
    var resumeRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PAApp.component.inject(this)

        val args = this.arguments
        val extra = args?.getString("contentUri")
        // A null or blank URI leaves videoUri unset and pops this fragment off the navigation back
        // stack, and the return skips reading the other arguments.
        if (extra.isNullOrBlank()) {
            AppLogger.log("No contentUri found for given locale.")
            NavHostFragment.findNavController(this).popBackStack()
            return
        }
        this.videoUri = Uri.parse(extra)
        this.resourceId = args?.getString("resourceId").orEmpty()
        this.subtitleLang = args?.getString("subtitleLang").orEmpty()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.playerView = binding.fragmentVPlayerPlayerView
        this.loadingDialogView = binding.controls.root
    }

    public override fun onPlayerStateReady() {
        super.onPlayerStateReady()

        // Update the task player
        if (!this.resumeRequested) {
            // This cast throws if the fragment is hosted by anything other than a
            // TaskPlayerActivity. The flag set below keeps later buffering-then-ready cycles from
            // restarting playback at zero.
            val playerActivity = this.activity as TaskPlayerActivity
            playerActivity.player.play()
            this.player?.let { it.seekTo(it.currentMediaItemIndex, 0L) }
            this.resumeRequested = true
        }

        activity?.runOnUiThread(UiRunnable(this, false, 0))
    }

    public override fun onPlayerStateBuffering() {
        super.onPlayerStateBuffering()
        activity?.runOnUiThread(UiRunnable(this, true, 0))
    }
}
